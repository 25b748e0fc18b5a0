/*
 * Connects GoodsFragment's annotated fields to views in its layout and routes nine clickable views
 * to its onViewClicked. The constructor looks up each view and sets a debounced click listener.
 * unbind clears the fields and detaches every listener. Each clickable view is kept in a private
 * field only so that unbind can detach its listener later.
 */
package com.garvatix.zuzuxia365.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.LayoutLoad;

public class GoodsFragment_ViewBinding implements Unbinder {
  private GoodsFragment target;

  /**
   * These hold the clicked views so unbind can remove their listeners; the target fragment has no
   * fields for most of them.
   */
  private View totopView;
  private View shaixuanView;
  private View zujiaView;
  private View renqunView;
  private View brandView;
  private View fenggeView;
  private View jixinView;
  private View renqiView;
  private View xinpinView;

  /**
   * Runs on the UI thread with the fragment's inflated root as source. Every lookup is required,
   * so a missing id or a wrong type stops the bind with an exception.
   */
  @UiThread
  public GoodsFragment_ViewBinding(final GoodsFragment target, View source) {
    this.target = target;

    View view;
    target.goodsRv = Utils.findRequiredViewAsType(source, R.id.goods_rv, "field 'goodsRv'", RecyclerView.class);
    target.goodsSrl = Utils.findRequiredViewAsType(source, R.id.goods_srl, "field 'goodsSrl'", SwipeRefreshLayout.class);
    target.attributeRv = Utils.findRequiredViewAsType(source, R.id.attribute_rv, "field 'attributeRv'", RecyclerView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    // The back-to-top view is the one clickable view that is also stored on the target as a field,
    // which is why it is looked up and cast in two steps.
    view = Utils.findRequiredView(source, R.id.totop, "field 'totop' and method 'onViewClicked'");
    target.totop = Utils.castView(view, R.id.totop, "field 'totop'", ImageView.class);
    totopView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutLoad = Utils.findRequiredViewAsType(source, R.id.layout_load, "field 'layoutLoad'", LayoutLoad.class);
    target.chongzhi = Utils.findRequiredViewAsType(source, R.id.chongzhi, "field 'chongzhi'", TextView.class);
    target.baocun = Utils.findRequiredViewAsType(source, R.id.baocunshaixuan, "field 'baocun'", TextView.class);
    // These views only route clicks to onViewClicked, which tells them apart by the view passed
    // in; no fragment field refers to them.
    view = Utils.findRequiredView(source, R.id.goods_shaixuan, "method 'onViewClicked'");
    shaixuanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goods_zujia, "method 'onViewClicked'");
    zujiaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goods_renqun, "method 'onViewClicked'");
    renqunView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goods_brand, "method 'onViewClicked'");
    brandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goods_fengge, "method 'onViewClicked'");
    fenggeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goods_jixin, "method 'onViewClicked'");
    jixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goods_renqi, "method 'onViewClicked'");
    renqiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goods_xinpin, "method 'onViewClicked'");
    xinpinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears the bound fields first, then removes each click listener so the views no longer
   * reference the fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    GoodsFragment target = this.target;
    // A second call throws because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goodsRv = null;
    target.goodsSrl = null;
    target.attributeRv = null;
    target.drawerLayout = null;
    target.totop = null;
    target.layoutLoad = null;
    target.chongzhi = null;
    target.baocun = null;

    // Each listener is removed before its view reference is dropped; otherwise a later click could
    // still reach the fragment through its listener.
    totopView.setOnClickListener(null);
    totopView = null;
    shaixuanView.setOnClickListener(null);
    shaixuanView = null;
    zujiaView.setOnClickListener(null);
    zujiaView = null;
    renqunView.setOnClickListener(null);
    renqunView = null;
    brandView.setOnClickListener(null);
    brandView = null;
    fenggeView.setOnClickListener(null);
    fenggeView = null;
    jixinView.setOnClickListener(null);
    jixinView = null;
    renqiView.setOnClickListener(null);
    renqiView = null;
    xinpinView.setOnClickListener(null);
    xinpinView = null;
  }
}
