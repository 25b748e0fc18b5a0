/*
 * Binds the RecyclerView with id rv_detail to BrandDetailActivity's rvDetail after the base
 * binding, and fails if the layout lacks that view.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class BrandDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BrandDetailActivity target;

  @UiThread
  public BrandDetailActivity_ViewBinding(BrandDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.rvDetail = Utils.findRequiredViewAsType(source, R.id.rv_detail, "field 'rvDetail'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BrandDetailActivity target = this.target;
    // unbind may run only once: a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDetail = null;

    super.unbind();
  }
}
