/*
 * Finds the title, tab bar, refresh layout and pager in the inflated view and assigns them to the
 * order history screen's fields, after the base binding runs. unbind clears those fields and then
 * the base bindings. A second unbind throws, because the target reference is cleared on the first.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.VerticalSwipeRefreshLayout;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class OrderHistoryActivity_ViewBinding extends BaseActivity_ViewBinding {
  private OrderHistoryActivity target;

  @UiThread
  public OrderHistoryActivity_ViewBinding(OrderHistoryActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type. The string names
    // the field in that message.
    target.title = Utils.findRequiredViewAsType(source, R.id.common_title, "field 'title'", TextView.class);
    target.tab = Utils.findRequiredViewAsType(source, R.id.common_tab, "field 'tab'", TabLayout.class);
    target.srlHistory = Utils.findRequiredViewAsType(source, R.id.srl_history, "field 'srlHistory'", VerticalSwipeRefreshLayout.class);
    target.rvpHistory = Utils.findRequiredViewAsType(source, R.id.rvp_history, "field 'rvpHistory'", RecyclerViewPager.class);
  }

  @Override
  public void unbind() {
    OrderHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.tab = null;
    target.srlHistory = null;
    target.rvpHistory = null;

    super.unbind();
  }
}
