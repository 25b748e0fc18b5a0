/*
 * Fills the three title-bar fields of BaseActivity from the inflated view tree. Each lookup is
 * optional, so a layout without one of these views leaves that field null. Subclass bindings call
 * this constructor first and end their own unbind with this one.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.back = Utils.findOptionalViewAsType(source, R.id.back, "field 'back'", SuperTextView.class);
    // Looked up directly rather than by type, because the field is a plain View. It is still null
    // when the view is absent.
    target.back_press = source.findViewById(R.id.back_press);
    target.title = Utils.findOptionalViewAsType(source, R.id.common_title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // The target is nulled on the first call, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.back_press = null;
    target.title = null;
  }
}
