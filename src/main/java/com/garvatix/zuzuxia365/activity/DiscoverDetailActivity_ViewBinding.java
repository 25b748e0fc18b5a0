/*
 * Wires DiscoverDetailActivity's bound fields and click handlers from a root view, then clears
 * them on unbind. The constructor first hands off to BaseActivity_ViewBinding, then looks up each
 * required view by id and casts it to its field's type. The like box and the report button each
 * get a debouncing listener that calls onViewClicked with the clicked view. unbind may run only
 * once: it nulls the target, every field and both listeners, then calls the parent's unbind.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.CircleIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

public class DiscoverDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept so unbind can clear the target's fields; null after unbind marks the bindings as cleared.
   */
  private DiscoverDetailActivity target;

  /**
   * Clicked views are kept only so unbind can remove their listeners; the report button has no
   * field on the target.
   */
  private View dianzanView;
  private View discoverReportView;

  @UiThread
  public DiscoverDetailActivity_ViewBinding(final DiscoverDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.discoverIndicator = Utils.findRequiredViewAsType(source, R.id.discover_indicator, "field 'discoverIndicator'", CircleIndicator.class);
    target.discoverVp = Utils.findRequiredViewAsType(source, R.id.discover_vp, "field 'discoverVp'", ViewPager.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'userImage'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userComment = Utils.findRequiredViewAsType(source, R.id.user_comment, "field 'userComment'", TextView.class);
    target.userTime = Utils.findRequiredViewAsType(source, R.id.user_time, "field 'userTime'", TextView.class);
    // The description names both the field and the method, and goes into the error ButterKnife
    // raises when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.dianzan, "field 'dianzan' and method 'onViewClicked'");
    target.dianzan = Utils.castView(view, R.id.dianzan, "field 'dianzan'", CheckBox.class);
    dianzanView = view;
    // Rapid repeated taps are filtered before reaching onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.discoverRv = Utils.findRequiredViewAsType(source, R.id.discover_rv, "field 'discoverRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.discover_report, "method 'onViewClicked'");
    discoverReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    DiscoverDetailActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.discoverIndicator = null;
    target.discoverVp = null;
    target.userImage = null;
    target.userName = null;
    target.userComment = null;
    target.userTime = null;
    target.dianzan = null;
    target.discoverRv = null;

    // Removing the listeners stops the views from holding the activity through their click
    // callbacks.
    dianzanView.setOnClickListener(null);
    dianzanView = null;
    discoverReportView.setOnClickListener(null);
    discoverReportView = null;

    super.unbind();
  }
}
