/*
 * Links a phone number to a third-party login. It reads the third-party identity from the intent
 * extras, lets the user request an SMS code, and submits phone, code and identity to the login
 * API. Two validators are kept: one checks the phone field before a code is sent, the other
 * enables the bind button once both fields are non-empty. A successful send runs a 60-second
 * countdown on the send view. A successful login stores the account, reconnects the IM client,
 * posts two events and finishes the screen. The submitting flag stops overlapping login requests.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.LoginApi;
import com.garvatix.zuzuxia365.entity.AccountEntity;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.event.LoginFinishedEvent;
import com.garvatix.zuzuxia365.util.validation.ButtonRule;
import com.garvatix.zuzuxia365.util.validation.EditTextWatcher;
import com.garvatix.zuzuxia365.util.validation.EmptyCheckRule;
import com.garvatix.zuzuxia365.util.validation.FormValidator;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class BindMobileActivity extends BaseActivity {

    /**
     * These are filled from intent extras in onCreate and are null if an extra is missing. They
     * are passed unchanged to the login call.
     */
    private String deviceId;
    private String uid;
    private String name;
    private String iconUrl;
    private String type;

    @BindView(R.id.bind_phone) EditText bindPhone;
    @BindView(R.id.bind_code) EditText bindCode;
    @BindView(R.id.agree) CheckBox agree;
    @BindView(R.id.bind_btn) SuperButton bindBtn;
    @BindView(R.id.bind_send) TextView bindSend;
    /**
     * Checked only on demand with validate() when the send view is clicked, never started.
     */
    private FormValidator sendCodeValidator;
    /**
     * Started immediately so its watchers drive the enabled state of bindBtn. It is replaced
     * whenever the agreement box is unticked.
     */
    FormValidator loginValidator;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validators are built after super.onCreate because that call binds bindPhone,
        // bindCode and bindBtn. Before it, those fields are still null.
        sendCodeValidator = new FormValidator(this)
                .addWatcher(new EditTextWatcher(bindPhone, new ButtonRule()));
        loginValidator  = new FormValidator(this).setButton(bindBtn)
                .addWatcher(new EditTextWatcher(bindPhone, new EmptyCheckRule()))
                .addWatcher(new EditTextWatcher(bindCode, new EmptyCheckRule()))
                .start();
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        uid = intent.getStringExtra("uid");
        name = intent.getStringExtra("name");
        // The extra key is all lower case, unlike the field name.
        iconUrl = intent.getStringExtra("iconurl");
        type = intent.getStringExtra("type");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }

    @OnClick({R.id.bind_send, R.id.agree, R.id.bind_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bind_send:
                if (sendCodeValidator.validate()) {
                    sendCode(bindPhone.getText().toString());
                }
                break;
            case R.id.agree:
                // Checking the box calls start() on the current validator. Unchecking disables the
                // button and replaces the validator with a fresh one.
                if(agree.isChecked()){
                    loginValidator.start();
                }else{
                    bindBtn.setEnabled(false);
                    loginValidator = new FormValidator(this).setButton(bindBtn)
                            .addWatcher(new EditTextWatcher(bindPhone, new EmptyCheckRule()))
                            .addWatcher(new EditTextWatcher(bindCode, new EmptyCheckRule()))
                            .start();
                }
                break;
            case R.id.bind_btn:
                // Blocks a second login while one is in flight, and any login while the agreement
                // box is unticked. The flag is reset only in onError or onComplete.
                if (!submitting && agree.isChecked()) {
                    submitting = true;
                    submitBind(bindPhone.getText().toString(), bindCode.getText().toString());
                }
                break;
        }
    }


    public void sendCode(final String phone) {
        // The request runs on a new thread. The result is observed on the main thread so the toast
        // and countdown can touch views.
        apiFactory.create(LoginApi.class).sendSms(phone, null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests unbounded demand. Without a request, the Reactive Streams
                        // source would deliver nothing.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity jsonEntity) {
                        handleSendCodeResult(jsonEntity);
                    }

                    private void handleSendCodeResult(BaseEntity jsonEntity) {
                        // A code of 0 means the SMS was sent. Any other code shows the server
                        // message, and the send view stays enabled.
                        if (jsonEntity.getCode() == 0) {
                            startCountdown();
                        } else {
                            Toast.makeText(BindMobileActivity.this, jsonEntity.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed request is only logged: no message appears and the send view is
                        // left as it was.
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void startCountdown() {
        // interval emits 0, 1, 2 and so on, the first at once and then one per second. take(61)
        // keeps 0 to 60, and the map turns each value n into 60 − n. So the label counts from 60
        // down to 0 over about a minute, and then the stream completes.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61).map(new Function() {
            @Override
            public Object apply(@NonNull Object o) throws Exception {
                return toRemaining((Long) o);
            }
            public Long toRemaining(@NonNull Long aLong) throws Exception {
                Log.d("GW", "aLong: " + aLong);
                return 60 - aLong;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        disableSendButton((Disposable) o);
                    }
                    private void disableSendButton(@NonNull Disposable disposable) throws Exception {
                        if (bindSend != null) {
                            bindSend.setEnabled(false);
                        } else {
                            disposable.dispose();
                        }
                    }
                })
                .subscribe(new Observer() {
                               // Kept so onNext can stop the timer itself once the view is gone.
                               Disposable countdownDisposable;
                               @Override
                               public void onSubscribe(Disposable s) {
                                   countdownDisposable = s;
                               }

                               @Override
                               public void onNext(Object o) {
                                   showCountdown((Long) o);
                               }

                               private void showCountdown(Long o) {
                                   // bindSend is nulled by unbind in onDestroy. The next tick
                                   // after that disposes the timer instead of writing to a dead
                                   // view.
                                   if (bindSend != null) {
                                       bindSend.setText(o + "秒后重发");
                                   } else {
                                       countdownDisposable.dispose();
                                   }
                               }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs after the value 0 has been shown. It re-enables the send view and
                        // restores its original label.
                        if (bindSend != null) {
                            bindSend.setEnabled(true);
                            bindSend.setText(getString(R.string.fasongyanzhengma));
                        }
                    }
                });
    }

    /**
     * Set when a login is submitted and cleared when the request ends, with or without an error.
     */
    private boolean submitting;

    public void submitBind(final String account, final String code) {
        apiFactory.create(LoginApi.class)
                .login(deviceId, account, code,uid, name,iconUrl,type)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccountEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(AccountEntity baseEntity) {
                        handleLoginResult(baseEntity);
                    }

                    private void handleLoginResult(AccountEntity baseEntity) {
                        // A code of 0 means the login succeeded. Any other code shows the server
                        // message, and onComplete then clears submitting so the user can retry.
                        if (baseEntity.getCode() == 0) {
                            MyApplication app = (MyApplication) getApplication();
                            // The account is stored on the application before reconnectIm, which
                            // reads the IM token from the application.
                            app.setAccount(baseEntity.getData());
                            reconnectIm();
                            // Every BaseCommonActivity registered on the bus receives this in
                            // onLoginEvent and rebuilds its API client for the new account.
                            EventBus.getDefault().post(new AccountWrapper(baseEntity.getData()));
                            EventBus.getDefault().post(new LoginFinishedEvent());
                            finish();
                        } else {
                            Toast.makeText(BindMobileActivity.this, baseEntity.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Cleared here as well so a failed request does not lock the bind button's
                        // action for good.
                        submitting = false;
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        submitting = false;
                    }
                });
    }
    /**
     * Imkit 连接融云。
     */
    private void reconnectIm() {
        // The old session is logged out before connecting with the current token. The callback is
        // null, so the outcome of the connection is not observed here.
        RongIM.getInstance().logout();
        RongIM.connect(((MyApplication) getApplication()).getRcloudToken(), null);
    }
}
