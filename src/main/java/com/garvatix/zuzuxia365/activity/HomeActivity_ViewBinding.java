/*
 * Sets HomeActivity.homeScrollview from the home_scrollview view in source after the base binding
 * runs, failing if that view is missing; unbind clears the field, then defers to the base class.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.pullzoomview.PullToZoomScrollViewEx;

public class HomeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.homeScrollview = Utils.findRequiredViewAsType(source, R.id.home_scrollview, "field 'homeScrollview'", PullToZoomScrollViewEx.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeScrollview = null;

    super.unbind();
  }
}
