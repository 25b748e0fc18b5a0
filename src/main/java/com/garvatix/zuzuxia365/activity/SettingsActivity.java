/*
 * Settings screen whose rows open help pages, clear the user's saved favorites, check the server
 * for a newer build, show the install channel and log out. The generated binding routes each row's
 * click to onViewClicked, which switches on the view id. Network calls run on a new thread and
 * report back on the main thread through toasts or an upgrade dialog. The token field is shared
 * state: it is read once in onCreate, decides whether clearing and logout may proceed, and is
 * replaced when a login event arrives, which also starts a clear that had to wait for the user to
 * log in.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.AppInitApi;
import com.garvatix.zuzuxia365.api.FavorApi;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.DefaultSettingEntity;
import com.garvatix.zuzuxia365.util.UpgradeDialogHelper;
import com.garvatix.zuzuxia365.util.AppUtils;
import com.garvatix.zuzuxia365.util.PrefsUtil;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;
import io.rong.imkit.RongIM;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Receives AccountWrapper events through onLoginEvent and inherits the apiClient and disposables
 * used by the network calls.
 */
public class SettingsActivity extends EventBusActivity {
    @BindView(R.id.banben)
    SuperTextView banben;
    /**
     * Shared by both help-page rows; each click overwrites it with a fresh Intent before starting
     * the activity.
     */
    Intent intent;
    /**
     * Empty or null means no one is logged in; clearing then redirects to login, and logout does
     * nothing.
     */
    String token;
    /**
     * Built once in onCreate and shown again on each clear request, so the dialog is not rebuilt
     * per click.
     */
    AlertDialog clearDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is read only here; after that it changes only when onLoginEvent receives a
        // non-null account.
        token = ((MyApplication) this.getApplication()).getToken();
        banben.setRightString(AppUtils.getVersionName(this));
        createClearDialog();
    }

    private void createClearDialog() {
        // Non-cancelable, so it closes only through a button. The negative button has no listener
        // and just dismisses; the positive one calls clearFavorites with whatever token is current
        // at that moment.
        clearDialog = new AlertDialog.Builder(this).setTitle("注意").setMessage("请问是否要清除所有收藏商品").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearFavorites();
            }
        }).setNegativeButton("不要", null).create();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @OnClick({R.id.back, R.id.jianjie, R.id.yinsi, R.id.qingchu, R.id.banben, R.id.login_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.jianjie:
                intent = new Intent(this, QuestionActivity.class);
                // Both help rows open QuestionActivity and differ only in the typeUrl value
                // passed.
                intent.putExtra("typeUrl", 2);
                startActivity(intent);
                break;
            case R.id.yinsi:
                intent = new Intent(this, QuestionActivity.class);
                intent.putExtra("typeUrl", 3);
                startActivity(intent);
                break;
            case R.id.qingchu:
                // Without a token the user is sent to login instead; when that login posts its
                // account, onLoginEvent clears the favorites directly, without showing this dialog
                // again.
                if (TextUtils.isEmpty(token))
                    startActivity(new Intent(this, LoginActivity.class));
                else
                    clearDialog.show();
                break;
            case R.id.banben:
                checkUpdate();
                break;
            case R.id.login_out:
                // Steps run in order: drop third-party authorizations, restart the chat session,
                // clear the stored account, tell other subscribers, then close this screen. With
                // no token the click has no effect.
                if (!TextUtils.isEmpty(token)) {
                    logoutThirdParty();
                    reconnectRongIM();
                    ((MyApplication) this.getApplication()).setAccount(null);
                    // A null account tells other subscribers that the user logged out. This
                    // activity receives the post too, but onLoginEvent skips a null account, so no
                    // clear is triggered.
                    EventBus.getDefault().post(new AccountWrapper(null));
                    finish();
                }
                break;
        }
    }

    public void logoutThirdParty() {
        // Each platform is deauthorized only if it is currently authorized. WeChat gets a listener
        // whose callbacks are all empty; QQ and Sina pass null.
        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.WEIXIN)) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                }
            });
        }
        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.QQ)) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);
        }
        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.SINA)) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA, null);
        }
    }

    @OnLongClick(R.id.channel)
    public boolean onViewLongClicked() {
        // Shows the channel that WalleChannelReader reads from the installed package; returning
        // true marks the long press as handled.
        Toast.makeText(this, WalleChannelReader.getChannel(this), Toast.LENGTH_LONG).show();
        return true;
    }

    public void checkUpdate() {
        // The subscription is added to disposables, the shared collection this activity inherits.
        disposables.add(apiClient.create(AppInitApi.class).getAppInit()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<DefaultSettingEntity>() {
                    @Override
                    public void onNext(DefaultSettingEntity entity) {
                        if (entity.getCode() == 0) {
                            // The server's version number is a string parsed to an int and
                            // compared with the installed version code. Example: server "15"
                            // against installed 14 opens the upgrade dialog with the package URL,
                            // version name and force flag; 14 or lower shows the up-to-date toast.
                            if (Integer.valueOf(entity.getData().getAndroid().getVersionNo()) > AppUtils.getVersionCode(SettingsActivity.this)) {
                                new UpgradeDialogHelper(SettingsActivity.this, entity.getData().getAndroid().getPackageUrl(), null, entity.getData().getAndroid().getVersionName(), entity.getData().getAndroid().isForce()).showPromptDialog();
                            } else {
                                Toast.makeText(SettingsActivity.this, "已经是最新版本", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A non-zero response code gets the same up-to-date toast as a current
                            // build.
                            Toast.makeText(SettingsActivity.this, "已经是最新版本", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    public void clearFavorites() {
        // Uses a plain reactive-streams Subscriber, so demand has to be requested by hand in
        // onSubscribe.
        apiClient.create(FavorApi.class).clearFavorites(token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requesting Long.MAX_VALUE means unbounded demand, so the server's result
                        // is delivered without any further request.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity o) {
                        handleClearResult(o);
                    }

                    public void handleClearResult(BaseEntity entity) {
                        // Code 0 means the server cleared the favorites; any other code shows the
                        // server's own message.
                        if (entity.getCode() == 0) {
                            Toast.makeText(SettingsActivity.this, "已经清除成功", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(SettingsActivity.this, entity.getMsg(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failures are only printed to the log; the user sees no toast.
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // 登录成功后执行清除收藏
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(AccountWrapper wrapper) {
        // The null check filters out the logout post, which carries no account.
        if (wrapper.account != null) {
            token = wrapper.account.getToken();
            if (!TextUtils.isEmpty(token))
                clearFavorites();
        }
    }

    private void reconnectRongIM() {
        // Ends the current chat session, then connects again with the token saved in preferences
        // under "rongyun_token", passing no callback.
        RongIM.getInstance().logout();
        RongIM.connect(PrefsUtil.getString(this, "rongyun_token"), null);
    }
}
