/*
 * Connects the views of the appreciation screen's layout to fields of an AppreciationActivity, and
 * sends clicks on two views to its onClick method. The constructor first lets the base binding
 * fill the shared title-bar fields. It then looks up each view this class needs; ButterKnife
 * throws if any of them is missing from the inflated tree. unbind clears the activity fields and
 * both click listeners, then hands over to the base unbind. It may run only once.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class AppreciationActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AppreciationActivity target;

  /**
   * These are kept only so that unbind can detach the listeners. The wancheng view has no activity
   * field, so this is its only reference.
   */
  private View dealBtnView;
  private View wanchengView;

  @UiThread
  public AppreciationActivity_ViewBinding(final AppreciationActivity target, View source) {
    super(target, source);

    this.target = target;

    target.starts = Utils.findRequiredViewAsType(source, R.id.starts, "field 'starts'", RatingBar.class);
    target.startComment = Utils.findRequiredViewAsType(source, R.id.start_comment, "field 'startComment'", TextView.class);
    target.startTfl = Utils.findRequiredViewAsType(source, R.id.start_tfl, "field 'startTfl'", TagFlowLayout.class);
    target.startProblem = Utils.findRequiredViewAsType(source, R.id.start_problem, "field 'startProblem'", TextView.class);
    target.startProblemLayout = Utils.findRequiredViewAsType(source, R.id.start_problem_layout, "field 'startProblemLayout'", LinearLayout.class);
    target.etApp = Utils.findRequiredViewAsType(source, R.id.et_app, "field 'etApp'", EditText.class);
    target.gvApp = Utils.findRequiredViewAsType(source, R.id.gv_app, "field 'gvApp'", GridView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", SuperTextView.class);
    View view;
    // The description string is what ButterKnife puts in its error message if the view is absent.
    view = Utils.findRequiredView(source, R.id.deal_btn, "field 'dealBtn' and method 'onClick'");
    target.dealBtn = Utils.castView(view, R.id.deal_btn, "field 'dealBtn'", SuperButton.class);
    dealBtnView = view;
    // ButterKnife's debouncing listener ignores further clicks until its posted reset runs, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wancheng, "method 'onClick'");
    wanchengView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AppreciationActivity target = this.target;
    // The first call nulls target, so a second unbind fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.starts = null;
    target.startComment = null;
    target.startTfl = null;
    target.startProblem = null;
    target.startProblemLayout = null;
    target.etApp = null;
    target.gvApp = null;
    target.nickname = null;
    target.dealBtn = null;

    dealBtnView.setOnClickListener(null);
    dealBtnView = null;
    wanchengView.setOnClickListener(null);
    wanchengView = null;

    // Base fields are cleared last, after this subclass's own fields and listeners.
    super.unbind();
  }
}
