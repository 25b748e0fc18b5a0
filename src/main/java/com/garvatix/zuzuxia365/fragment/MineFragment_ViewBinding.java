/*
 * Connects a MineFragment to its inflated view. Three fields receive their views by id and type,
 * and nineteen views each get a debouncing click listener that forwards to onViewClicked. Each
 * clickable view is also kept in a field of this binding, so unbind can detach its listener and
 * drop the reference. unbind may run only once, because a second call throws.
 */
package com.garvatix.zuzuxia365.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses its null value to detect a repeated call.
   */
  private MineFragment fragment;

  /**
   * Kept so unbind can remove this view's click listener. The other fields below serve the same
   * purpose for views that exist only as click targets.
   */
  private View profileImageView;
  private View mineInfoView;
  private View mineInviteView;
  private View myDiscoverView;
  private View couponCenterView;
  private View footprintView;
  private View commentListView;
  private View rentOrderView;
  private View buyOrderView;
  private View toReceiveView;
  private View toReturnView;
  private View myDepositView;
  private View myCouponView;
  private View addressView;
  private View commonQuestionView;
  private View feedbackView;
  private View serviceView;
  private View settingsView;
  private View orderHistoryView;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment fragment, View source) {
    this.fragment = fragment;

    View view;
    // The avatar is both a field and a click target. It is found once as a plain View, cast to
    // CircleImageView for the field, and then given the listener.
    view = Utils.findRequiredView(source, R.id.profile_image, "field 'profileImage' and method 'onViewClicked'");
    fragment.profileImage = Utils.castView(view, R.id.profile_image, "field 'profileImage'", CircleImageView.class);
    profileImageView = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread has handled
    // the current one, so a quick double tap starts one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    // These two are bound as fields only and get no listener here, so a tap on them reaches no
    // handler through this binding.
    fragment.welcome = Utils.findRequiredViewAsType(source, R.id.welcome, "field 'welcome'", TextView.class);
    fragment.nihaibushihuiyuan = Utils.findRequiredViewAsType(source, R.id.nihaibushihuiyuan, "field 'nihaibushihuiyuan'", TextView.class);
    // Views bound only for clicks are not stored on the fragment. The local variable is reused for
    // each lookup, and the matching field keeps the reference.
    view = Utils.findRequiredView(source, R.id.mine_info, "method 'onViewClicked'");
    mineInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_invite, "method 'onViewClicked'");
    mineInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wodefaxian, "method 'onViewClicked'");
    myDiscoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lingjuanzhongxin, "method 'onViewClicked'");
    couponCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zuji, "method 'onViewClicked'");
    footprintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wodepinglun, "method 'onViewClicked'");
    commentListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zulindingdan, "method 'onViewClicked'");
    rentOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.goumaidingdan, "method 'onViewClicked'");
    buyOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.daiqianshou, "method 'onViewClicked'");
    toReceiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.daiguihuan, "method 'onViewClicked'");
    toReturnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wodeyajin, "method 'onViewClicked'");
    myDepositView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wodeyouhuijuan, "method 'onViewClicked'");
    myCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wodedizhi, "method 'onViewClicked'");
    addressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.changjianwenti, "method 'onViewClicked'");
    commonQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tousujianyi, "method 'onViewClicked'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lianxikefu, "method 'onViewClicked'");
    serviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shezhi, "method 'onViewClicked'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_history, "method 'onViewClicked'");
    orderHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.fragment;
    // A repeated unbind throws rather than working on fields that have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    // The fragment's view fields are dropped first. Then each listener is removed, because the
    // anonymous listeners capture the fragment and would otherwise keep it reachable from the
    // views.
    target.profileImage = null;
    target.welcome = null;
    target.nihaibushihuiyuan = null;

    // Every stored view is released the same way, listener first and then the reference. A view
    // added to the constructor needs a matching pair of lines here.
    profileImageView.setOnClickListener(null);
    profileImageView = null;
    mineInfoView.setOnClickListener(null);
    mineInfoView = null;
    mineInviteView.setOnClickListener(null);
    mineInviteView = null;
    myDiscoverView.setOnClickListener(null);
    myDiscoverView = null;
    couponCenterView.setOnClickListener(null);
    couponCenterView = null;
    footprintView.setOnClickListener(null);
    footprintView = null;
    commentListView.setOnClickListener(null);
    commentListView = null;
    rentOrderView.setOnClickListener(null);
    rentOrderView = null;
    buyOrderView.setOnClickListener(null);
    buyOrderView = null;
    toReceiveView.setOnClickListener(null);
    toReceiveView = null;
    toReturnView.setOnClickListener(null);
    toReturnView = null;
    myDepositView.setOnClickListener(null);
    myDepositView = null;
    myCouponView.setOnClickListener(null);
    myCouponView = null;
    addressView.setOnClickListener(null);
    addressView = null;
    commonQuestionView.setOnClickListener(null);
    commonQuestionView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    serviceView.setOnClickListener(null);
    serviceView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    orderHistoryView.setOnClickListener(null);
    orderHistoryView = null;
  }
}
