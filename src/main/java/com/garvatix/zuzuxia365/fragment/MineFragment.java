/*
 * Drives the account page. It inflates and binds the layout once, then shows either the logged-in
 * user's avatar, nickname and a text from the app's default setting, or a guest state with login
 * prompts. The account comes from the application when the view is first created, and is replaced
 * whenever an AccountWrapper event arrives through EventBus; each change is followed by a redraw
 * in refreshUserState. Clicks on the bound rows reach onViewClicked, which opens a screen when the
 * account has a non-empty token and the login screen otherwise, though some rows skip that check.
 * A bottom dialog shares the app's download page through the Umeng share API or copies its link,
 * and the customer-service row opens a RongIM chat.
 */
package com.garvatix.zuzuxia365.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.activity.AddressActivity;
import com.garvatix.zuzuxia365.activity.AdviceActivity;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.CommentListActivity;
import com.garvatix.zuzuxia365.activity.CouponActivity;
import com.garvatix.zuzuxia365.activity.DiscoverListActivity;
import com.garvatix.zuzuxia365.activity.FootprintActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MyCouponActivity;
import com.garvatix.zuzuxia365.activity.MyOrderActivity;
import com.garvatix.zuzuxia365.activity.MyOrderDepositActivity;
import com.garvatix.zuzuxia365.activity.OrderHistoryActivity;
import com.garvatix.zuzuxia365.activity.QuestionActivity;
import com.garvatix.zuzuxia365.activity.SettingsActivity;
import com.garvatix.zuzuxia365.activity.UserInfoActivity;
import com.garvatix.zuzuxia365.entity.AccountEntity;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.util.PrefsUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends Fragment {


  /**
   * Created once with the cached root view and released in onDestroy, so it lives as long as that
   * view is reused.
   */
  Unbinder unbinder;
  @BindView(R.id.profile_image)
  CircleImageView profileImage;
  @BindView(R.id.welcome)
  TextView welcome;
  @BindView(R.id.nihaibushihuiyuan)
  TextView nihaibushihuiyuan;
  /**
   * Current account; a null account or an empty token is treated as logged out by every check in
   * this class.
   */
  AccountEntity.Account account;
  /**
   * Shared by the click branches; it holds only the intent built most recently.
   */
  Intent intent;
  /**
   * Inflated on the first onCreateView and returned again on later calls, so binding, EventBus
   * registration and the share dialog are set up only once.
   */
  private View rootView;
  private DialogPlus shareDialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.activity_mine, null);
      unbinder = ButterKnife.bind(this, rootView);
      EventBus.getDefault().register(this);
      loadAccount();
      initShareDialog();
    }
    // The cached view may still be attached to the container of an earlier view. An Android view
    // can have only one parent, so it is detached before the framework adds it again.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    return rootView;
  }

  /**
   * Builds the dialog once. Each platform option calls shareTo and then dismisses the dialog. The
   * link option copies the download page address to the clipboard and shows a toast. Cancel only
   * dismisses, and any other id leaves the dialog open.
   */
  private void initShareDialog() {
    shareDialog = DialogPlus.newDialog(getActivity())
            .setContentHolder(new ViewHolder(R.layout.footer_share))
            .setCancelable(true)
            .setGravity(Gravity.BOTTOM)
            .setContentBackgroundResource(android.R.color.transparent)
            .setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(DialogPlus dialog, View item) {
                switch (item.getId()) {
                  case R.id.footer_qq:
                    shareTo(SHARE_MEDIA.QQ);
                    dialog.dismiss();
                    break;
                  case R.id.footer_weixin:
                    shareTo(SHARE_MEDIA.WEIXIN);
                    dialog.dismiss();
                    break;
                  case R.id.footer_friends:
                    shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                    dialog.dismiss();
                    break;
                  case R.id.footer_sina:
                    shareTo(SHARE_MEDIA.SINA);
                    dialog.dismiss();
                    break;
                  case R.id.footer_qqzone:

                    shareTo(SHARE_MEDIA.QZONE);

                    dialog.dismiss();
                    break;
                  case R.id.footer_url:
                    /**
                     * 复制链接
                     */
                    ClipboardManager clipboardManager = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText("http://a.app.qq.com/o/simple.jsp?pkgname=com.garvatix.zuzuxia365");
                    Toast.makeText(getActivity(), "复制链接成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
                  case R.id.footer_cancel:
                    dialog.dismiss();
                    break;
                  default:
                    break;
                }
              }
            })
            .create();
  }

  /**
   * Wraps the download page as a web card with a title, a description and the launcher icon as
   * thumbnail, then shares it to the given platform. Only a failure is reported, as a long toast
   * with the error message; start, result and cancel are ignored.
   */
  private void shareTo(SHARE_MEDIA shareMedia) {
    UMImage image = new UMImage(getActivity(), R.mipmap.ic_launcher_round_vivo);
    UMWeb web = new UMWeb("http://a.app.qq.com/o/simple.jsp?pkgname=com.garvatix.zuzuxia365");
    web.setTitle("租师兄");
    web.setThumb(image);
    web.setDescription("玩表就来租师兄");

    new ShareAction(getActivity()).setPlatform(shareMedia)
            .withMedia(web)
            .setCallback(new UMShareListener() {
              @Override
              public void onStart(SHARE_MEDIA share_media) {
              }

              @Override
              public void onResult(SHARE_MEDIA share_media) {
              }

              @Override
              public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(getActivity(), "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
              }

              @Override
              public void onCancel(SHARE_MEDIA share_media) {
              }
            }).share();
  }

  /**
   * Reads the account held by the application and redraws; it runs only when the root view is
   * first built.
   */
  private void loadAccount() {
    account = ((MyApplication) getActivity().getApplication()).getAccount();
    refreshUserState();
  }

  /**
   * Logged in means a non-null account with a non-empty token. In that case the avatar loads from
   * the account URL, with the default avatar for the error, empty and loading states.
   */
  private void refreshUserState() {
    if (account != null && !TextUtils.isEmpty(account.getToken())) {
      ((BaseActivity) getActivity())
              .imageLoader
              .loadImage(getActivity(), ((BaseActivity) getActivity())
                      .imageOptions
                      .setErrorRes(R.mipmap.mine_avtar)
                      .setEmptyRes(R.mipmap.mine_avtar)
                      .setLoadingRes(R.mipmap.mine_avtar)
                      .url(account.getAvatar())
                      .imageView(profileImage).build());
      ((BaseActivity) getActivity()).imageOptions
              .setErrorRes(R.mipmap.nodata)
              .setEmptyRes(R.mipmap.nodata)
              .setLoadingRes(R.mipmap.nodata);
      // Disabled views do not deliver clicks, so once logged in a tap on the avatar no longer
      // reaches openLogin.
      profileImage.setEnabled(false);
      nihaibushihuiyuan.setEnabled(false);
      welcome.setText(account.getNickname());
      // The line under the name comes from the application's default setting only when both that
      // setting and its my section exist; otherwise a string resource is shown.
      if (((MyApplication) getActivity().getApplication()).getDefaultSetting() != null
              && ((MyApplication) getActivity().getApplication()).getDefaultSetting().getMy() != null) {
        nihaibushihuiyuan.setText(((MyApplication) getActivity().getApplication())
                .getDefaultSetting()
                .getMy()
                .getText1());
      } else {
        nihaibushihuiyuan.setText(getString(R.string.huanyinglaidao));
      }
    } else {
      // Guest state: a fixed avatar, both views enabled again so the avatar leads to login, and
      // the welcome and prompt strings.
      profileImage.setImageResource(R.mipmap.mine_avtar);
      profileImage.setEnabled(true);
      nihaibushihuiyuan.setEnabled(true);
      welcome.setText(R.string.welcome);
      nihaibushihuiyuan.setText(R.string.nihaibushihuiyuan);
    }

  }

  /**
   * Unbinding and unregistering happen here, not in onDestroyView, because the root view and its
   * bindings outlive a single view lifecycle. After this, no AccountWrapper events reach the
   * fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    unbinder.unbind();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Delivered on the main thread, so refreshUserState can touch views directly. The event's
   * account replaces the current one even when it is null, which redraws the guest state.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoginEvent(AccountWrapper accountWrapper) {
    this.account = accountWrapper.account;
    refreshUserState();
  }

  /**
   * The generated binding wires every id listed here to this method, and the switch below picks
   * the branch by the clicked view's id.
   */
  @OnClick({
          R.id.shezhi,
          R.id.mine_info,
          R.id.wodedizhi,
          R.id.mine_invite,
          R.id.daiqianshou,
          R.id.daiguihuan,
          R.id.lianxikefu,
          R.id.zulindingdan,
          R.id.goumaidingdan,
          R.id.zuji,
          R.id.wodepinglun,
          R.id.wodeyouhuijuan,
          R.id.lingjuanzhongxin,
          R.id.wodefaxian,
          R.id.changjianwenti,
          R.id.tousujianyi,
          R.id.wodeyajin,
          R.id.order_history,
          R.id.profile_image})
  public void onViewClicked(View view) {
    // Settings, invite, avatar, customer service, common questions and feedback open without an
    // account check. Every other row needs a non-empty token and opens login otherwise.
    switch (view.getId()) {
      case R.id.shezhi:
        intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
        break;
      case R.id.mine_info:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
          intent = new Intent(getActivity(), UserInfoActivity.class);
          startActivity(intent);
        } else {
          openLogin();
        }
        break;
      case R.id.wodedizhi:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
          intent = new Intent(getActivity(), AddressActivity.class);
          startActivity(intent);
        } else {
          openLogin();
        }
        break;
      case R.id.mine_invite:
        shareDialog.show();
        break;
      case R.id.profile_image:
        openLogin();
        break;
      case R.id.nihaibushihuiyuan:
        openLogin();
        break;
      case R.id.order_history:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {

          intent = new Intent(getActivity(), OrderHistoryActivity.class);
          startActivity(intent);
        } else {
          openLogin();
        }
        break;
      case R.id.zulindingdan:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {

          intent = new Intent(getActivity(), MyOrderActivity.class);
          // Sends type 1 with no currentIndex extra, while the goumaidingdan branch below sends
          // type 2 to the same activity.
          intent.putExtra("type", 1);
          startActivity(intent);
        } else {
          openLogin();
        }
        break;
      case R.id.daiqianshou:
      case R.id.daiguihuan:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
          intent = new Intent(getActivity(), MyOrderActivity.class);
          // The rent orders, opened on their 待签收 (1) or 待归还 (2) tab.
          intent.putExtra("type", 1);
          intent.putExtra("currentIndex", view.getId() == R.id.daiqianshou ? 1 : 2);
          startActivity(intent);
        } else {
          openLogin();
        }
        break;
      case R.id.goumaidingdan:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
          intent = new Intent(getActivity(), MyOrderActivity.class);
          intent.putExtra("type", 2);
          startActivity(intent);
        } else {
          openLogin();
        }
        break;
      case R.id.lianxikefu:
        openCustomerService();
        break;
      case R.id.wodeyajin:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {

          intent = new Intent(getActivity(), MyOrderDepositActivity.class);
          startActivity(intent);
        } else {
          openLogin();
        }
        break;
      case R.id.wodeyouhuijuan:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {

          intent = new Intent(getActivity(), MyCouponActivity.class);
          startActivity(intent);
        } else {
          openLogin();
        }
        break;

      case R.id.changjianwenti:

        startActivity(new Intent(getActivity(), QuestionActivity.class));
        break;
      case R.id.tousujianyi:
        intent = new Intent(getActivity(), AdviceActivity.class);
        startActivity(intent);
        break;
      case R.id.wodefaxian:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {

          intent = new Intent(getActivity(), DiscoverListActivity.class);
          startActivity(intent);
        } else {
          openLogin();
        }
        break;
      case R.id.lingjuanzhongxin:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
          startActivity(new Intent(getActivity(), CouponActivity.class));
        } else {
          openLogin();
        }
        break;
      case R.id.zuji:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
          startActivity(new Intent(getActivity(), FootprintActivity.class));
        } else {
          openLogin();
        }
        break;
      case R.id.wodepinglun:
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
          Intent intent = new Intent(getActivity(), CommentListActivity.class);
          intent.putExtra("goodsId", -1L);
          startActivity(intent);
        } else {
          openLogin();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Used by every guarded branch when there is no usable token, and by the avatar tap in the guest
   * state.
   */
  private void openLogin() {
    intent = new Intent(getActivity(), LoginActivity.class);
    startActivity(intent);
  }

  /**
   * Set by openCustomerService just before connecting; it is not read anywhere else in this class.
   */
  private String rongToken;

  /**
   * Uses the application's token when it is non-empty, otherwise the stored rongyun_token
   * preference. It connects first only when the client reports DISCONNECTED, then opens the chat
   * from the success callback. Any other status opens the chat at once. An incorrect token or a
   * connection error is ignored, so no chat opens in those cases.
   */
  private void openCustomerService() {
    if (!TextUtils.isEmpty(((MyApplication) getActivity()
            .getApplication()).getRcloudToken())) {
      rongToken = ((MyApplication) getActivity()
              .getApplication()).getRcloudToken();
    } else {
      rongToken = PrefsUtil.getString(getActivity(), "rongyun_token");
    }
    if (RongIMClient.getInstance().getCurrentConnectionStatus()
            == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
      RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
        @Override
        public void onSuccess(String userId) {
          startChat(userId);

        }

        @Override
        public void onTokenIncorrect() {

        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {

        }

        // Ignores the connected user id; the chat always goes to the same fixed service id and
        // title.
        public void startChat(String targetId) {
          RongIM.getInstance().startCustomerServiceChat(getActivity(), "YOUR_KEFU_ID", "在线客服", null);
        }
      });
    } else {
      RongIM.getInstance().startCustomerServiceChat(getActivity(), "YOUR_KEFU_ID", "在线客服", null);
    }

  }


}
