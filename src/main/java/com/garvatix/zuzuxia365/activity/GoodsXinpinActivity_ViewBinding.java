/*
 * Binds the activity's views by id when it is constructed and clears them on unbind. The
 * constructor looks up each required view and casts it to the field's type. It also puts a
 * debounced click listener on the back-to-top button, which calls onViewClicked. unbind nulls
 * every field, removes that listener and then lets the parent clear its own bindings.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class GoodsXinpinActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GoodsXinpinActivity target;

  private View totopView;

  @UiThread
  public GoodsXinpinActivity_ViewBinding(final GoodsXinpinActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tlXinpin = Utils.findRequiredViewAsType(source, R.id.tl_xinpin, "field 'tlXinpin'", TabLayout.class);
    target.rvXinpin = Utils.findRequiredViewAsType(source, R.id.rv_xinpin, "field 'rvXinpin'", RecyclerView.class);
    target.srlXinpin = Utils.findRequiredViewAsType(source, R.id.srl_xinpin, "field 'srlXinpin'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.totop, "field 'totop' and method 'onViewClicked'");
    target.totop = Utils.castView(view, R.id.totop, "field 'totop'", ImageView.class);
    // The button's view is kept so that unbind can remove its listener.
    totopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivXinpin = Utils.findRequiredViewAsType(source, R.id.iv_xinpin, "field 'ivXinpin'", ImageView.class);
  }

  @Override
  public void unbind() {
    GoodsXinpinActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tlXinpin = null;
    target.rvXinpin = null;
    target.srlXinpin = null;
    target.totop = null;
    target.ivXinpin = null;

    totopView.setOnClickListener(null);
    totopView = null;

    super.unbind();
  }
}
