/*
 * Binds five view fields of a HomeFragment to the views found under a source view, and clears them
 * again on unbind. The constructor looks up each view by id with a required, typed lookup, so a
 * missing id or a view of another class fails right there. unbind nulls the same five fields and
 * may run only once.
 */
package com.garvatix.zuzuxia365.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.LayoutLoad;
import com.garvatix.zuzuxia365.widget.pullzoomview.PullToZoomScrollViewEx;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null value is what marks the binding as released.
   */
  private HomeFragment fragment;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment fragment, View source) {
    this.fragment = fragment;

    fragment.homeScrollview = Utils.findRequiredViewAsType(source, R.id.home_scrollview, "field 'homeScrollview'", PullToZoomScrollViewEx.class);
    fragment.layoutLoad = Utils.findRequiredViewAsType(source, R.id.layout_load, "field 'layoutLoad'", LayoutLoad.class);
    fragment.bulletinLayout = Utils.findRequiredViewAsType(source, R.id.bulletin_layout, "field 'bulletinLayout'", LinearLayout.class);
    fragment.bulletinImage = Utils.findRequiredViewAsType(source, R.id.bulletin_image, "field 'bulletinImage'", CircleImageView.class);
    fragment.bulletinText = Utils.findRequiredViewAsType(source, R.id.bulletin_text, "field 'bulletinText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.fragment;
    // A second unbind finds the reference already cleared and throws, so each binding is released
    // at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    // Nulling the fields drops the fragment's references to the view tree, so the views can be
    // collected while the fragment object lives on.
    target.homeScrollview = null;
    target.layoutLoad = null;
    target.bulletinLayout = null;
    target.bulletinImage = null;
    target.bulletinText = null;
  }
}
