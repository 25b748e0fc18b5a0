/*
 * Binds footprint_rv from source into FootprintActivity after the base bindings, failing if the
 * view is missing or has another type. unbind clears that field once and throws if it is called
 * again.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class FootprintActivity_ViewBinding extends BaseActivity_ViewBinding {
  private FootprintActivity target;

  @UiThread
  public FootprintActivity_ViewBinding(FootprintActivity target, View source) {
    super(target, source);

    this.target = target;

    target.footprintRv = Utils.findRequiredViewAsType(source, R.id.footprint_rv, "field 'footprintRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FootprintActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.footprintRv = null;

    super.unbind();
  }
}
