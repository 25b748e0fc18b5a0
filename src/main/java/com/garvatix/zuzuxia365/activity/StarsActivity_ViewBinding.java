/*
 * Butter Knife binding for StarsActivity. After the base class binds its views, it fills the
 * pager, indicator, caption text and caption layout fields, throwing if any id is missing or has
 * the wrong type, and clears them again on unbind.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class StarsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private StarsActivity target;

  @UiThread
  public StarsActivity_ViewBinding(StarsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.rvpStars = Utils.findRequiredViewAsType(source, R.id.rvp_stars, "field 'rvpStars'", RecyclerViewPager.class);
    target.ciStars = Utils.findRequiredViewAsType(source, R.id.ci_stars, "field 'ciStars'", CircleIndicator.class);
    target.textStars = Utils.findRequiredViewAsType(source, R.id.item_text_stars, "field 'textStars'", TextView.class);
    target.textStarsLayout = Utils.findRequiredViewAsType(source, R.id.item_text_stars_layout, "field 'textStarsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StarsActivity target = this.target;
    // A second unbind throws. The activity's fields are cleared before the base class releases its
    // own views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvpStars = null;
    target.ciStars = null;
    target.textStars = null;
    target.textStarsLayout = null;

    super.unbind();
  }
}
