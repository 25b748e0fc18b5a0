/*
 * Butter Knife binding for TestActivity that wires the floating button's debounced click to open.
 * Having no base binding, it implements Unbinder itself; unbind throws if called twice, otherwise
 * it removes the listener.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  private View fabView;

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fab, "method 'open'");
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
