/*
 * Binds the required list view with id coupon_rv to CouponActivity.couponRv, after the base class
 * binds its own views, and clears it on unbind. Unbinding twice throws IllegalStateException
 * because target is nulled on the first call.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class CouponActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CouponActivity target;

  @UiThread
  public CouponActivity_ViewBinding(CouponActivity target, View source) {
    super(target, source);

    this.target = target;

    // Fails when binding if the layout has no coupon_rv view or it is not a RecyclerView.
    target.couponRv = Utils.findRequiredViewAsType(source, R.id.coupon_rv, "field 'couponRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CouponActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.couponRv = null;

    super.unbind();
  }
}
