/*
 * Connects DiscoverActivity to its layout. The constructor looks up the editor, grid and done
 * button into the activity's fields and attaches a debouncing click listener to five views, each
 * forwarding to DiscoverActivity.onClick. unbind reverses this: it clears the fields, detaches the
 * listeners and then calls the base unbind.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.MyGridView;
import com.classichu.lineseditview.LinesEditView;

public class DiscoverActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set in the constructor and nulled by unbind; null marks the bindings as already cleared.
   */
  private DiscoverActivity target;

  /**
   * The clicked views are kept so unbind can detach their listeners.
   */
  private View wanchengView;

  private View dealBtnView;

  private View circleAppView;

  private View sinaAppView;

  private View qqAppView;

  @UiThread
  public DiscoverActivity_ViewBinding(final DiscoverActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Required lookups throw if the view is missing or has another type; the description string
    // names the field in that error.
    target.etApp = Utils.findRequiredViewAsType(source, R.id.et_app, "field 'etApp'", LinesEditView.class);
    target.gvApp = Utils.findRequiredViewAsType(source, R.id.gv_app, "field 'gvApp'", MyGridView.class);
    view = Utils.findRequiredView(source, R.id.wancheng, "field 'wancheng' and method 'onClick'");
    target.wancheng = Utils.castView(view, R.id.wancheng, "field 'wancheng'", TextView.class);
    wanchengView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The submit button has no field in the activity; only its click listener is bound.
    view = Utils.findRequiredView(source, R.id.deal_btn, "method 'onClick'");
    dealBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.circle_app, "method 'onClick'");
    circleAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sina_app, "method 'onClick'");
    sinaAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.qq_app, "method 'onClick'");
    qqAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DiscoverActivity target = this.target;
    // A second unbind throws, because target is null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etApp = null;
    target.gvApp = null;
    target.wancheng = null;

    wanchengView.setOnClickListener(null);
    wanchengView = null;
    dealBtnView.setOnClickListener(null);
    dealBtnView = null;
    circleAppView.setOnClickListener(null);
    circleAppView = null;
    sinaAppView.setOnClickListener(null);
    sinaAppView = null;
    qqAppView.setOnClickListener(null);
    qqAppView = null;

    // The base class unbinds its own views after this class's bindings are cleared.
    super.unbind();
  }
}
