/*
 * Butter Knife binding for SettingsActivity. The constructor looks up seven required views, stores
 * the version row in the activity's banben field, wires six rows' clicks to onViewClicked and one
 * row's long press to onViewLongClicked. Each view is kept in a field so unbind can detach its
 * listener later. The base class binding runs first in the constructor and last in unbind.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.R;

public class SettingsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SettingsActivity target;

  /**
   * This and the view fields below are held only so unbind can remove their listeners.
   */
  private View banbenView;

  private View backView;

  private View jianjieView;

  private View yinsiView;

  private View qingchuView;

  private View loginOutView;

  private View channelView;

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, naming the field and method in the
    // message; castView then checks the view is a SuperTextView.
    view = Utils.findRequiredView(source, R.id.banben, "field 'banben' and method 'onViewClicked'");
    target.banben = Utils.castView(view, R.id.banben, "field 'banben'", SuperTextView.class);
    banbenView = view;
    // Butter Knife's DebouncingOnClickListener suppresses clicks that follow one another too
    // closely, so a double tap does not start two activities or two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.jianjie, "method 'onViewClicked'");
    jianjieView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.yinsi, "method 'onViewClicked'");
    yinsiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.qingchu, "method 'onViewClicked'");
    qingchuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_out, "method 'onViewClicked'");
    loginOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.channel, "method 'onViewLongClicked'");
    channelView = view;
    // A plain long-click listener passes the target's return value back, so the long press is
    // consumed when onViewLongClicked returns true.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onViewLongClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banben = null;

    // Each listener is removed before its field is cleared, so the views no longer call into the
    // finished activity.
    banbenView.setOnClickListener(null);
    banbenView = null;
    backView.setOnClickListener(null);
    backView = null;
    jianjieView.setOnClickListener(null);
    jianjieView = null;
    yinsiView.setOnClickListener(null);
    yinsiView = null;
    qingchuView.setOnClickListener(null);
    qingchuView = null;
    loginOutView.setOnClickListener(null);
    loginOutView = null;
    channelView.setOnLongClickListener(null);
    channelView = null;

    // The base class releases its own views last, after this class has released the views it
    // bound.
    super.unbind();
  }
}
