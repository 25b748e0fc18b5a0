/*
 * Binds the activity's list and refresh views from the inflated layout after the base bindings,
 * and clears them again on unbind.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class MyOrderHistoryActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyOrderHistoryActivity target;

  @UiThread
  public MyOrderHistoryActivity_ViewBinding(MyOrderHistoryActivity target, View source) {
    super(target, source);

    this.target = target;

    // These lookups fail at bind time if the layout lacks the id or holds another view type.
    target.historyRv = Utils.findRequiredViewAsType(source, R.id.history_rv, "field 'historyRv'", RecyclerView.class);
    target.historySrl = Utils.findRequiredViewAsType(source, R.id.history_srl, "field 'historySrl'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MyOrderHistoryActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyRv = null;
    target.historySrl = null;

    super.unbind();
  }
}
