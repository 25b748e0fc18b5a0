/*
 * Binds MyOrderDealActivity's list and submit button from the inflated layout and routes taps on
 * the button to onViewClicked. The binding holds the target and the button until unbind, which
 * clears both fields and the listener and throws if called a second time.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.R;

public class MyOrderDealActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyOrderDealActivity target;

  private View dealBtnView;

  @UiThread
  public MyOrderDealActivity_ViewBinding(final MyOrderDealActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.rvDeal = Utils.findRequiredViewAsType(source, R.id.rv_deal, "field 'rvDeal'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.deal_btn, "field 'dealBtn' and method 'onViewClicked'");
    target.dealBtn = Utils.castView(view, R.id.deal_btn, "field 'dealBtn'", SuperButton.class);
    dealBtnView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so a quick double tap does not call
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MyOrderDealActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDeal = null;
    target.dealBtn = null;

    dealBtnView.setOnClickListener(null);
    dealBtnView = null;

    super.unbind();
  }
}
