/*
 * Binds five views of the bind-mobile layout into BindMobileActivity fields. Clicks on the send
 * view, the bind button and the agreement checkbox all go to onViewClicked, which switches on the
 * view id. The base binding runs first to fill the title-bar fields. Every view here is required,
 * so a layout missing one makes ButterKnife throw while BaseActivity.onCreate is binding, before
 * the subclass sets up its validators. unbind detaches the three listeners and nulls the fields,
 * then calls the base unbind. It may run only once.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.R;

public class BindMobileActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BindMobileActivity target;

  private View sendBtnView;
  private View bindBtnView;
  private View agreeView;

  @UiThread
  public BindMobileActivity_ViewBinding(final BindMobileActivity target, View source) {
    super(target, source);

    this.target = target;

    target.bindPhone = Utils.findRequiredViewAsType(source, R.id.bind_phone, "field 'bindPhone'", EditText.class);
    target.bindCode = Utils.findRequiredViewAsType(source, R.id.bind_code, "field 'bindCode'", EditText.class);
    View view;
    // The description string is what ButterKnife puts in its error if this required view is
    // missing.
    view = Utils.findRequiredView(source, R.id.bind_send, "field 'bindSend' and method 'onViewClicked'");
    target.bindSend = Utils.castView(view, R.id.bind_send, "field 'bindSend'", TextView.class);
    sendBtnView = view;
    // Because of the debouncing listener, a rapid double tap on the send view triggers only one
    // validate-and-send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_btn, "field 'bindBtn' and method 'onViewClicked'");
    target.bindBtn = Utils.castView(view, R.id.bind_btn, "field 'bindBtn'", SuperButton.class);
    bindBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // A CheckBox toggles its checked state before its click listener runs, so onViewClicked reads
    // the new isChecked value.
    view = Utils.findRequiredView(source, R.id.agree, "field 'agree' and method 'onViewClicked'");
    target.agree = Utils.castView(view, R.id.agree, "field 'agree'", CheckBox.class);
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    BindMobileActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bindPhone = null;
    target.bindCode = null;
    // Nulling bindSend also ends any running countdown in the activity: its next tick finds the
    // field null and disposes itself.
    target.bindSend = null;
    target.bindBtn = null;
    target.agree = null;

    // The three views are kept only so their listeners can be detached here.
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
    bindBtnView.setOnClickListener(null);
    bindBtnView = null;
    agreeView.setOnClickListener(null);
    agreeView = null;

    // The base unbind runs last and clears the title-bar fields.
    super.unbind();
  }
}
