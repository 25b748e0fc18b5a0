/*
 * Connects FavorFragment's three annotated fields to their views in the inflated layout and clears
 * them again when unbound.
 */
package com.garvatix.zuzuxia365.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.LayoutLoad;

public class FavorFragment_ViewBinding implements Unbinder {
  private FavorFragment target;

  @UiThread
  public FavorFragment_ViewBinding(FavorFragment target, View source) {
    this.target = target;

    // Required lookups throw at bind time if the layout lacks the id or the view has the wrong
    // type.
    target.favorRv = Utils.findRequiredViewAsType(source, R.id.favor_rv, "field 'favorRv'", RecyclerView.class);
    target.favorSrl = Utils.findRequiredViewAsType(source, R.id.favor_srl, "field 'favorSrl'", SwipeRefreshLayout.class);
    target.layoutLoad = Utils.findRequiredViewAsType(source, R.id.layout_load, "field 'layoutLoad'", LayoutLoad.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavorFragment target = this.target;
    // The target is cleared first, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.favorRv = null;
    target.favorSrl = null;
    target.layoutLoad = null;
  }
}
