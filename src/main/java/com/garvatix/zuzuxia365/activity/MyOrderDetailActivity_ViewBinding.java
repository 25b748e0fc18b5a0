/*
 * Binds the order detail screen's views and clicks. The constructor looks up the RecyclerView and
 * type label in the given root view and sets debounced click listeners on the confirm and
 * logistics buttons, which both call onViewClicked. unbind reverses this once, clearing fields and
 * listeners before the base unbinding.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class MyOrderDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyOrderDetailActivity target;

  private View viewDaishouQueren;

  private View viewDaishouWuliu;

  @UiThread
  public MyOrderDetailActivity_ViewBinding(final MyOrderDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or has another type, naming the quoted
    // field in its message.
    target.orderDetail = Utils.findRequiredViewAsType(source, R.id.order_detail, "field 'orderDetail'", RecyclerView.class);
    target.daishouType = Utils.findRequiredViewAsType(source, R.id.daishou_type, "field 'daishouType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.daishou_queren, "method 'onViewClicked'");
    viewDaishouQueren = view;
    // The debouncing listener drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.daishou_wuliu, "method 'onViewClicked'");
    viewDaishouWuliu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MyOrderDetailActivity target = this.target;
    // A second unbind throws because the first cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderDetail = null;
    target.daishouType = null;

    // Listeners are removed from the kept views so they no longer reference the activity.
    viewDaishouQueren.setOnClickListener(null);
    viewDaishouQueren = null;
    viewDaishouWuliu.setOnClickListener(null);
    viewDaishouWuliu = null;

    super.unbind();
  }
}
