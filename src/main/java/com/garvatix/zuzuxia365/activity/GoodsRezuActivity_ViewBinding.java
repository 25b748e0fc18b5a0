/*
 * Binds the goods activity's banner, tab strip and pager fields to views in its inflated layout,
 * and clears them again on unbind.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.youth.banner.Banner;

public class GoodsRezuActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GoodsRezuActivity target;

  @UiThread
  public GoodsRezuActivity_ViewBinding(GoodsRezuActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with an exception naming the field if its view id is missing or has the
    // wrong type.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.tlGoods = Utils.findRequiredViewAsType(source, R.id.tl_goods, "field 'tlGoods'", TabLayout.class);
    target.rvpGoods = Utils.findRequiredViewAsType(source, R.id.rvp_goods, "field 'rvpGoods'", RecyclerViewPager.class);
  }

  @Override
  public void unbind() {
    GoodsRezuActivity target = this.target;
    // A second unbind throws because the target is already dropped; the fields are cleared before
    // the base class unbinds its own.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.tlGoods = null;
    target.rvpGoods = null;

    super.unbind();
  }
}
