/*
 * Binds the deposit screen's list and its SwipeRefreshLayout from the inflated layout, and both
 * views are required, so a missing id fails binding at once. unbind clears both fields and the
 * target, then hands over to the base binding; a second unbind throws IllegalStateException.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class MyOrderDepositActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyOrderDepositActivity target;

  @UiThread
  public MyOrderDepositActivity_ViewBinding(MyOrderDepositActivity target, View source) {
    super(target, source);

    this.target = target;

    target.historyRv = Utils.findRequiredViewAsType(source, R.id.history_rv, "field 'historyRv'", RecyclerView.class);
    target.historySrl = Utils.findRequiredViewAsType(source, R.id.history_srl, "field 'historySrl'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MyOrderDepositActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyRv = null;
    target.historySrl = null;

    super.unbind();
  }
}
