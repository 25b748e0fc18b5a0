/*
 * Connects MyOrderWuliuActivity's annotated fields and its click handler to views in the inflated
 * layout. The constructor runs the base binding, fills the back icon, tabs, pager and progress bar
 * fields, and sends back-icon clicks to onViewClicked; unbind clears them again.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class MyOrderWuliuActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyOrderWuliuActivity target;

  private View wuliuBackView;

  @UiThread
  public MyOrderWuliuActivity_ViewBinding(final MyOrderWuliuActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Fails with an error naming this field and method if the layout has no view with this id,
    // rather than leaving a null field.
    view = Utils.findRequiredView(source, R.id.wuliu_back, "field 'wuliuBack' and method 'onViewClicked'");
    target.wuliuBack = Utils.castView(view, R.id.wuliu_back, "field 'wuliuBack'", ImageView.class);
    wuliuBackView = view;
    // The debouncing listener ignores a second click that arrives while one is being handled, so
    // the screen is not finished twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.wuliuTabs = Utils.findRequiredViewAsType(source, R.id.wuliu_tabs, "field 'wuliuTabs'", TabLayout.class);
    target.wuliuViewpager = Utils.findRequiredViewAsType(source, R.id.wuliu_viewpager, "field 'wuliuViewpager'", ViewPager.class);
    target.wuliuProgressbar = Utils.findRequiredViewAsType(source, R.id.wuliu_progressbar, "field 'wuliuProgressbar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MyOrderWuliuActivity target = this.target;
    // A second unbind call fails, since target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wuliuBack = null;
    target.wuliuTabs = null;
    target.wuliuViewpager = null;
    target.wuliuProgressbar = null;

    // The click listener is removed so the retained view no longer calls back into the activity.
    wuliuBackView.setOnClickListener(null);
    wuliuBackView = null;

    super.unbind();
  }
}
