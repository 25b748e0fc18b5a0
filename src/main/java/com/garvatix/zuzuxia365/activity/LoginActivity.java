/*
 * Runs the sign-in screen, with phone login by SMS code and third-party login through UMShareAPI
 * for WEIXIN, QQ and SINA. A send tap first calls checkMobile. The server then either lets
 * verifySmsCode request the SMS at once, or returns an image captcha shown in checkCodeDialog,
 * whose button calls verifySmsCode with the typed answer. A successful send starts a 60-second
 * countdown on the send button. Both login paths end the same way on success: the account goes to
 * MyApplication, RongIM reconnects, an AccountWrapper is posted, the coupon screen may open and
 * the activity finishes. A third-party account without a binding goes to BindMobileActivity
 * instead.
 */
package com.garvatix.zuzuxia365.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.LoginApi;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.event.BindMobileEvent;
import com.garvatix.zuzuxia365.entity.AccountEntity;
import com.garvatix.zuzuxia365.entity.CheckMobileEntity;
import com.garvatix.zuzuxia365.util.CryptoUtil;
import com.garvatix.zuzuxia365.util.DeviceUtils;
import com.garvatix.zuzuxia365.util.PrefsUtil;
import com.garvatix.zuzuxia365.util.validation.ButtonRule;
import com.garvatix.zuzuxia365.util.validation.EditTextWatcher;
import com.garvatix.zuzuxia365.util.validation.EmptyCheckRule;
import com.garvatix.zuzuxia365.util.validation.FormValidator;
import com.garvatix.zuzuxia365.widget.imageloader.glide.GlideImageConfig;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends EventBusActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Guards the phone login against repeated taps; it is set on tap and cleared only when a login
     * stream errors or completes.
     */
    private boolean loginInProgress;
    @BindView(R.id.login_phone)
    EditText loginPhone;
    @BindView(R.id.login_code)
    EditText loginCode;
    @BindView(R.id.login_send)
    TextView loginSend;
    @BindView(R.id.login_weixin)
    ImageView loginWeixin;
    @BindView(R.id.login_qq)
    ImageView loginQq;
    @BindView(R.id.login_sina)
    ImageView loginSina;
    @BindView(R.id.login_btn)
    SuperButton loginBtn;

    /**
     * Watches only the phone field with ButtonRule; it is never started here and is consulted
     * through validate() on each send tap.
     */
    private FormValidator sendCodeChecker;
    /**
     * Drives loginBtn from both fields, but only after checking agree starts it; unchecking swaps
     * in a fresh, unstarted copy.
     */
    FormValidator loginFormChecker;
    private DialogPlus checkCodeDialog;

    /**
     * Views inside the captcha dialog, found once in initCheckCodeDialog and kept in fields so the
     * send responses can reload the image and clear the answer.
     */
    EditText dialogInput;
    ImageView dialogCodeImage;
    SuperButton dialogButton;

    ProgressDialog loadingDialog;
    /**
     * Profile data from the last third-party auth, kept so loginWithThirdParty and goBindMobile
     * can read it after the callback returns.
     */
    String userId;
    String userName;
    String userIconUrl;
    String loginType;
    /**
     * Sent with the phone login; it comes from DeviceUtils, or from an encrypted timestamp also
     * saved under diy_device_id when permission is denied or the granted read is empty.
     */
    private String deviceId;
    @BindView(R.id.agree)
    CheckBox agree;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendCodeChecker = new FormValidator(this)
                .addWatcher(new EditTextWatcher(loginPhone, new ButtonRule()));

        loginFormChecker = new FormValidator(this)
                .setButton(loginBtn)
                .addWatcher(new EditTextWatcher(loginPhone, new EmptyCheckRule()))
                .addWatcher(new EditTextWatcher(loginCode, new EmptyCheckRule()));

        // With the permission already held, the id is read at once; otherwise deviceId stays null
        // until onPermissionsGranted or onPermissionsDenied runs.
        if (EasyPermissions.hasPermissions(this, android.Manifest.permission.READ_PHONE_STATE)) {
            deviceId = DeviceUtils.getDeviceId(this);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.huoququanxian), R.string.yes, R.string.no, 0, android.Manifest.permission.READ_PHONE_STATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built on the first resume only, so a captcha dialog still shown when the screen returns
        // keeps the three view fields it answers with.
        if (checkCodeDialog == null) {
            initCheckCodeDialog();
        }
    }

    private void initCheckCodeDialog() {
        checkCodeDialog = DialogPlus.newDialog(this)
            .setContentHolder(new ViewHolder(R.layout.dialog_check_code))
            .setCancelable(true)
            .setGravity(Gravity.CENTER)
            .setContentBackgroundResource(android.R.color.transparent)
            .create();

        // Looked up once on the dialog instance that is reused for every captcha shown.
        dialogInput = (EditText) checkCodeDialog.findViewById(R.id.dialog_input);
        dialogCodeImage = (ImageView) checkCodeDialog.findViewById(R.id.dialog_code);
        dialogButton = (SuperButton) checkCodeDialog.findViewById(R.id.dialog_btn);

        // Ties the dialog button to the answer field through EmptyCheckRule; this validator starts
        // at once and no field keeps it.
        new FormValidator(this)
                .setButton(dialogButton)
                .addWatcher(new EditTextWatcher(dialogInput, new EmptyCheckRule()))
                .start();

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the SMS for the number in the main form, passing the typed captcha
                // answer as the code.
                verifySmsCode(loginPhone.getText().toString(), dialogInput.getText().toString());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @OnClick({R.id.login_xieyi, R.id.login_send, R.id.login_weixin, R.id.login_qq, R.id.login_sina, R.id.login_btn, R.id.agree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_xieyi:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.login_send:
                // The send button is disabled only after a valid number starts the check. It comes
                // back on when a captcha is needed, when the check or the send fails, or when the
                // countdown ends.
                if (sendCodeChecker.validate()) {
                    checkMobile(loginPhone.getText().toString());
                    loginSend.setEnabled(false);
                }
                break;
            case R.id.login_weixin:
                authThirdParty(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_qq:
                authThirdParty(SHARE_MEDIA.QQ);
                break;
            case R.id.login_sina:
                authThirdParty(SHARE_MEDIA.SINA);
                break;
            case R.id.login_btn:
                // Both the in-flight flag and the agreement box must allow it; otherwise a tap
                // does nothing, even on an enabled button.
                if (!loginInProgress && agree.isChecked()) {
                    loginInProgress = true;
                    loginByPhone(loginPhone.getText().toString(), loginCode.getText().toString());
                }
                break;
            case R.id.agree:
                // Checking starts the form validator; unchecking disables the button at once and
                // replaces the validator, so its watchers stay unattached until the box is checked
                // again.
                if (agree.isChecked()) {
                    loginFormChecker.start();
                } else {
                    loginBtn.setEnabled(false);
                    loginFormChecker = new FormValidator(this)
                            .setButton(loginBtn)
                            .addWatcher(new EditTextWatcher(loginPhone, new EmptyCheckRule()))
                            .addWatcher(new EditTextWatcher(loginCode, new EmptyCheckRule()));
                }
                break;
        }
    }

    private void authThirdParty(final SHARE_MEDIA media) {
        UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // The uid, name and iconurl keys are read as the map holds them; a missing key
                // leaves that field null.
                userId = map.get("uid");
                userName = map.get("name");
                userIconUrl = map.get("iconurl");

                // Maps the platform to the type code sent to checkBinding and BindMobileActivity;
                // any other platform keeps the previous loginType.
                if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                    loginType = "wx";
                } else if (share_media.equals(SHARE_MEDIA.QQ)) {
                    loginType = "qq";
                } else if (share_media.equals(SHARE_MEDIA.SINA)) {
                    loginType = "wb";
                }

                // The dialog cannot be cancelled by back or by an outside touch, so it stays until
                // the loginWithThirdParty stream errors or completes.
                loadingDialog = ProgressDialog.show(LoginActivity.this, "", "正在登陆中...", false, false);
                loadingDialog.setCanceledOnTouchOutside(false);

                loginWithThirdParty();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Toast.makeText(LoginActivity.this, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                // Clears the stored authorization for that platform, so the next tap starts a
                // fresh auth.
                UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, share_media, null);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Toast.makeText(LoginActivity.this, "取消了", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkMobile(String mobile) {
        // The request runs on a new thread and results come back on the main thread, because every
        // handler below touches views.
        apiFactory.create(LoginApi.class).checkMobile(mobile)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<CheckMobileEntity>() {
                @Override
                public void onSubscribe(Subscription subscription) {
                    // A reactive-streams Subscriber gets nothing until it requests; Long.MAX_VALUE
                    // takes every item with no backpressure limit.
                    subscription.request(Long.MAX_VALUE);
                }

                @Override
                public void onNext(CheckMobileEntity entity) {
                    handleCheckMobile(entity);
                }

                public void handleCheckMobile(CheckMobileEntity entity) {
                    if (entity.getCode() == 0) {
                        // A true is_mobile means no captcha is needed, so the SMS is requested at
                        // once with a null code; otherwise the returned image is loaded into the
                        // dialog.
                        if (entity.getData().is_mobile()) {
                            verifySmsCode(loginPhone.getText().toString(), null);
                        } else {
                            // show the image captcha before sending the code
                            imageLoader.loadImage(LoginActivity.this, imageOptions.url(entity.getData().getImg()).imageView(dialogCodeImage).setLoadStrategy(GlideImageConfig.STRATEGY_NONE).build());
                            checkCodeDialog.show();
                            // Re-enabled because sending now goes on from the dialog button, and a
                            // fresh tap here restarts the check.
                            loginSend.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                        loginSend.setEnabled(true);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(LoginActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    loginSend.setEnabled(true);
                }

                @Override
                public void onComplete() {

                }
            });
    }

    private void verifySmsCode(String mobile, String code) {
        apiFactory.create(LoginApi.class).sendSms(mobile, code)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<CheckMobileEntity>() {
                @Override
                public void onSubscribe(Subscription subscription) {
                    subscription.request(Long.MAX_VALUE);
                }

                @Override
                public void onNext(CheckMobileEntity entity) {
                    handleVerifyResult(entity);
                }

                public void handleVerifyResult(CheckMobileEntity entity) {
                    // Code 0 means the SMS went out: the dialog, if the captcha path opened it,
                    // closes, and the countdown begins, which keeps the send button disabled.
                    if (entity.getCode() == 0) {
                        if (checkCodeDialog.isShowing()) {
                            checkCodeDialog.dismiss();
                        }
                        startCountdown();
                    } else {
                        Toast.makeText(LoginActivity.this, entity.getMsg(), Toast.LENGTH_LONG).show();
                        loginSend.setEnabled(true);

                        // A failed send can carry a new captcha; the old answer is cleared and the
                        // new image replaces the old one in the dialog.
                        if (entity.getData() != null && !entity.getData().is_mobile()
                            && !TextUtils.isEmpty(entity.getData().getImg())) {
                            // reload captcha image
                            dialogInput.getText().clear();

                            imageLoader.loadImage(LoginActivity.this, imageOptions.url(entity.getData().getImg()).imageView(dialogCodeImage).setLoadStrategy(GlideImageConfig.STRATEGY_NONE).build());
                        }
                    }
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(LoginActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    loginSend.setEnabled(true);
                }

                @Override
                public void onComplete() {

                }
            });
    }

    private void startCountdown() {
        // Ticks at once and then every second; take(61) yields 0 to 60, and map turns these into
        // 60 down to 0, so the label shows 60 first and 0 last before onComplete.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                        Log.d("GW", "aLong: " + aLong);
                        return 60 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        // loginSend is null once the views are unbound; this check and the ones
                        // below stop the stream instead of touching a view that is gone.
                        if (loginSend != null)
                            loginSend.setEnabled(false);
                        else
                            disposable.dispose();
                    }
                })
                .subscribe(new Observer<Long>() {
                    Disposable countdownDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (loginSend != null)
                            loginSend.setText(aLong + "秒后重发");
                        else
                            countdownDisposable.dispose();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Restores the label and enables sending again once the 0 tick has been
                        // shown.
                        if (loginSend != null) {
                            loginSend.setEnabled(true);
                            loginSend.setText(getString(R.string.fasongyanzhengma));
                        }
                    }
                });
    }

    private void loginByPhone(String mobile, String smsCode) {
        // Only deviceId, mobile and SMS code are given; the four trailing arguments are null on
        // this path.
        apiFactory.create(LoginApi.class).login(deviceId, mobile, smsCode, null, null, null, null)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<AccountEntity>() {
                @Override
                public void onSubscribe(Subscription subscription) {
                    subscription.request(Long.MAX_VALUE);
                }

                @Override
                public void onNext(AccountEntity entity) {
                    handleLoginResult(entity);
                }

                public void handleLoginResult(AccountEntity entity) {
                    // The account is stored before connectRongIM reads the token from the
                    // application; the AccountWrapper event then reaches subscribers, and finish
                    // closes the screen.
                    if (entity.getCode() == 0) {
                        ((MyApplication) getApplication()).setAccount(entity.getData());
                        connectRongIM();

                        EventBus.getDefault().post(new AccountWrapper(entity.getData()));

                        showCouponIfNeeded();
                        finish();
                    } else {
                        // A refused login only shows the server message; onComplete then clears
                        // loginInProgress, so another tap can retry.
                        Toast.makeText(LoginActivity.this, entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    loginInProgress = false;
                    t.printStackTrace();
                }

                @Override
                public void onComplete() {
                    loginInProgress = false;
                }
            });
    }

    private void loginWithThirdParty() {
        apiFactory.create(LoginApi.class).checkBinding(userId, loginType)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<AccountEntity>() {
                @Override
                public void onSubscribe(Subscription subscription) {
                    subscription.request(Long.MAX_VALUE);
                }

                @Override
                public void onNext(AccountEntity entity) {
                    handleBindResult(entity);
                }

                public void handleBindResult(AccountEntity entity) {
                    // A bound account needs code 0 with data holding a non-empty token; anything
                    // else, a server error code included, goes to the bind screen.
                    if (entity.getCode() == 0 && entity.getData() != null && !TextUtils.isEmpty(entity.getData().getToken())) {
                        ((MyApplication) getApplication()).setAccount(entity.getData());
                        connectRongIM();

                        EventBus.getDefault().post(new AccountWrapper(entity.getData()));

                        showCouponIfNeeded();
                        finish();
                    } else {
                        goBindMobile();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    loginInProgress = false;
                    t.printStackTrace();

                    // Dismissed here and in onComplete, so the dialog from authThirdParty closes
                    // on either ending.
                    loadingDialog.dismiss();
                }

                @Override
                public void onComplete() {
                    loginInProgress = false;

                    loadingDialog.dismiss();
                }
            });
    }

    private void showCouponIfNeeded() {
        // coupon_get works as a one-shot flag: it is cleared before the coupon screen opens, so a
        // later login shows it only if the flag is set again.
        if (PrefsUtil.getBoolean(this, "coupon_get")) {
            PrefsUtil.put(LoginActivity.this, "coupon_get", false);

            startActivity(new Intent(LoginActivity.this, MyCouponActivity.class));
        }
    }

    private void goBindMobile() {
        // Passes deviceId and the third-party uid, name, icon URL and type, so the bind screen has
        // what the login here gathered.
        Intent intent = new Intent(LoginActivity.this, BindMobileActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("uid", userId);
        intent.putExtra("name", userName);
        intent.putExtra("iconurl", userIconUrl);
        intent.putExtra("type", loginType);
        startActivity(intent);
    }

    private void connectRongIM() {
        // Any earlier IM session is logged out first, so only the new account's token is
        // connected; the null callback ignores the connect result.
        RongIM.getInstance().logout();

        RongIM.connect(((MyApplication) getApplication()).getRcloudToken(), null);
    }

    @Override
    protected void onDestroy() {
        UMShareAPI.get(this).release();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the share API can deliver the auth result to the UMAuthListener set in
        // authThirdParty.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        deviceId = DeviceUtils.getDeviceId(this);

        // An empty id falls back to the encrypted current time in milliseconds, which is stored in
        // preferences under diy_device_id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CryptoUtil.encrypt("" + System.currentTimeMillis());
            PrefsUtil.put(this, "diy_device_id", deviceId);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without the permission, the fallback id is built and stored the same way as for an empty
        // granted read.
        deviceId = CryptoUtil.encrypt("" + System.currentTimeMillis());
        PrefsUtil.put(this, "diy_device_id", deviceId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindMobileEvent(BindMobileEvent event) {
        showCouponIfNeeded();
        finish();
    }
}
