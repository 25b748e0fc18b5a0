/*
 * Wires LoginActivity's views and clicks. The constructor finds each view in source, assigns it to
 * the activity's package-visible fields, and routes clicks on seven views to onViewClicked; unbind
 * undoes all of this. The View references kept here exist so unbind can remove the listeners it
 * set.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.R;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LoginActivity target;

  private View loginSendView;
  private View loginWeixinView;
  private View loginQqView;
  private View loginSinaView;
  private View loginBtnView;
  private View agreeView;
  private View loginXieyiView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The findRequired calls throw, naming the quoted field or method, when an id is missing from
    // source, and castView throws when the view is of the wrong type, so a mismatched layout fails
    // at bind time.
    target.loginPhone = Utils.findRequiredViewAsType(source, R.id.login_phone, "field 'loginPhone'", EditText.class);
    target.loginCode = Utils.findRequiredViewAsType(source, R.id.login_code, "field 'loginCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_send, "field 'loginSend' and method 'onViewClicked'");
    target.loginSend = Utils.castView(view, R.id.login_send, "field 'loginSend'", TextView.class);
    loginSendView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has moved past the
    // one being handled, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_weixin, "field 'loginWeixin' and method 'onViewClicked'");
    target.loginWeixin = Utils.castView(view, R.id.login_weixin, "field 'loginWeixin'", ImageView.class);
    loginWeixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_qq, "field 'loginQq' and method 'onViewClicked'");
    target.loginQq = Utils.castView(view, R.id.login_qq, "field 'loginQq'", ImageView.class);
    loginQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_sina, "field 'loginSina' and method 'onViewClicked'");
    target.loginSina = Utils.castView(view, R.id.login_sina, "field 'loginSina'", ImageView.class);
    loginSinaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onViewClicked'");
    target.loginBtn = Utils.castView(view, R.id.login_btn, "field 'loginBtn'", SuperButton.class);
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.agree, "field 'agree' and method 'onViewClicked'");
    target.agree = Utils.castView(view, R.id.agree, "field 'agree'", CheckBox.class);
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // login_xieyi has a click handler but no field, so only its view is kept, for unbind.
    view = Utils.findRequiredView(source, R.id.login_xieyi, "method 'onViewClicked'");
    loginXieyiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what lets the countdown in LoginActivity see a null loginSend and
    // stop.
    target.loginPhone = null;
    target.loginCode = null;
    target.loginSend = null;
    target.loginWeixin = null;
    target.loginQq = null;
    target.loginSina = null;
    target.loginBtn = null;
    target.agree = null;

    // Removing the listeners drops the views' hold on the activity through target.
    loginSendView.setOnClickListener(null);
    loginSendView = null;
    loginWeixinView.setOnClickListener(null);
    loginWeixinView = null;
    loginQqView.setOnClickListener(null);
    loginQqView = null;
    loginSinaView.setOnClickListener(null);
    loginSinaView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    agreeView.setOnClickListener(null);
    agreeView = null;
    loginXieyiView.setOnClickListener(null);
    loginXieyiView = null;

    // The base binding clears its own bindings after this class has cleared its own.
    super.unbind();
  }
}
