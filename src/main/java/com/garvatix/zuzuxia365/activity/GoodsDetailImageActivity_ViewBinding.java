/*
 * Binds the image viewer's pager and indicator views by id onto GoodsDetailImageActivity after the
 * superclass binding, and clears them again on unbind; a missing id throws when the binding is
 * created.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class GoodsDetailImageActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GoodsDetailImageActivity target;

  @UiThread
  public GoodsDetailImageActivity_ViewBinding(GoodsDetailImageActivity target, View source) {
    super(target, source);

    this.target = target;

    target.rvp_goods = Utils.findRequiredViewAsType(source, R.id.rvp_goods, "field 'rvp_goods'", RecyclerViewPager.class);
    target.ci_goods = Utils.findRequiredViewAsType(source, R.id.ci_goods, "field 'ci_goods'", CircleIndicator.class);
  }

  @Override
  public void unbind() {
    GoodsDetailImageActivity target = this.target;
    // A second unbind finds target already null and throws, so the activity's fields are cleared
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvp_goods = null;
    target.ci_goods = null;

    super.unbind();
  }
}
