/*
 * Connects MyOrderPayActivity's view fields to its layout. The constructor looks up rvPay and
 * dealBtn in the source view, failing if either is missing or of the wrong type, and routes
 * dealBtn clicks to onViewClicked through a debouncing listener. unbind clears the fields and the
 * click listener, and it throws if the bindings were already cleared.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.R;

public class MyOrderPayActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyOrderPayActivity target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View dealBtnView;

  @UiThread
  public MyOrderPayActivity_ViewBinding(final MyOrderPayActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.rvPay = Utils.findRequiredViewAsType(source, R.id.rv_pay, "field 'rvPay'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.deal_btn, "field 'dealBtn' and method 'onViewClicked'");
    target.dealBtn = Utils.castView(view, R.id.deal_btn, "field 'dealBtn'", SuperButton.class);
    dealBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MyOrderPayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPay = null;
    target.dealBtn = null;

    dealBtnView.setOnClickListener(null);
    dealBtnView = null;

    super.unbind();
  }
}
