/*
 * Binds UserInfoActivity's three display views and wires its three row layouts to onViewClicked,
 * then undoes all of that in unbind. The constructor lets the base binding run first and keeps the
 * target and each clicked layout, so unbind can clear them in reverse. A required view missing
 * from the layout, or of the wrong type, makes the constructor throw. unbind works once; a second
 * call throws.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

/**
 * Wires UserInfoActivity's views. The three rows route to onViewClicked.
 */
public class UserInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null in unbind, which marks these bindings as cleared.
   */
  private UserInfoActivity target;

  /**
   * The layouts are kept only so unbind can detach their listeners.
   */
  private View userAvatarLayoutView;

  private View userNicknameLayoutView;

  private View userMobileLayoutView;

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description string is used in the exception thrown when the id is missing or the view
    // has the wrong type.
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", ImageView.class);
    target.userNickname = Utils.findRequiredViewAsType(source, R.id.user_nickname, "field 'userNickname'", TextView.class);
    target.userMobile = Utils.findRequiredViewAsType(source, R.id.user_mobile, "field 'userMobile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_avatar_layout, "method 'onViewClicked'");
    userAvatarLayoutView = view;
    // DebouncingOnClickListener ignores further clicks until the next frame, so a double tap opens
    // a single dialog or picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_nickname_layout, "method 'onViewClicked'");
    userNicknameLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_mobile_layout, "method 'onViewClicked'");
    userMobileLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserInfoActivity target = this.target;
    // A second unbind arrives here with target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userAvatar = null;
    target.userNickname = null;
    target.userMobile = null;

    userAvatarLayoutView.setOnClickListener(null);
    userAvatarLayoutView = null;
    userNicknameLayoutView.setOnClickListener(null);
    userNicknameLayoutView = null;
    userMobileLayoutView.setOnClickListener(null);
    userMobileLayoutView = null;

    // The base binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
