/*
 * Fills the back and swiperefreshlayout fields of BaseCommonActivity, leaving either one null if
 * the layout lacks it. unbind nulls both fields and may run only once.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.R;

public class BaseCommonActivity_ViewBinding implements Unbinder {
  private BaseCommonActivity target;

  @UiThread
  public BaseCommonActivity_ViewBinding(BaseCommonActivity target, View source) {
    this.target = target;

    target.back = Utils.findOptionalViewAsType(source, R.id.back, "field 'back'", SuperTextView.class);
    // Optional lookup. That is why onCreate and onDestroy null-check this field before touching
    // its listener.
    target.swiperefreshlayout = Utils.findOptionalViewAsType(source, R.id.swiperefreshlayout, "field 'swiperefreshlayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseCommonActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.swiperefreshlayout = null;
  }
}
