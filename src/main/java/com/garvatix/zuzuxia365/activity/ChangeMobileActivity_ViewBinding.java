/*
 * Connects ChangeMobileActivity's annotated fields to views in the given root and routes clicks on
 * bind_send and bind_btn to onViewClicked. Every lookup is required. unbind nulls the fields and
 * detaches the listeners, and it may run only once.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.R;

public class ChangeMobileActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private ChangeMobileActivity target;

  private View bindSendView;

  private View bindBtnView;

  @UiThread
  public ChangeMobileActivity_ViewBinding(final ChangeMobileActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.oldPhoe = Utils.findRequiredViewAsType(source, R.id.old_phoe, "field 'oldPhoe'", TextView.class);
    target.bindPhone = Utils.findRequiredViewAsType(source, R.id.bind_phone, "field 'bindPhone'", EditText.class);
    target.textview = Utils.findRequiredViewAsType(source, R.id.textview, "field 'textview'", TextView.class);
    target.bindCode = Utils.findRequiredViewAsType(source, R.id.bind_code, "field 'bindCode'", EditText.class);
    // One required lookup serves both the field and the click listener; the view is kept so unbind
    // can remove the listener.
    view = Utils.findRequiredView(source, R.id.bind_send, "field 'bindSend' and method 'onViewClicked'");
    target.bindSend = Utils.castView(view, R.id.bind_send, "field 'bindSend'", TextView.class);
    bindSendView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before onViewClicked is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_btn, "field 'bindBtn' and method 'onViewClicked'");
    target.bindBtn = Utils.castView(view, R.id.bind_btn, "field 'bindBtn'", SuperButton.class);
    bindBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChangeMobileActivity target = this.target;
    // A second call fails fast instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldPhoe = null;
    target.bindPhone = null;
    target.textview = null;
    target.bindCode = null;
    // After this, the countdown callbacks see bindSend as null and stop touching the view.
    target.bindSend = null;
    target.bindBtn = null;

    bindSendView.setOnClickListener(null);
    bindSendView = null;
    bindBtnView.setOnClickListener(null);
    bindBtnView = null;

    super.unbind();
  }
}
