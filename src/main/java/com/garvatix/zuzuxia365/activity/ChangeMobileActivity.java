/*
 * Lets a signed-in user replace the account's mobile number by requesting an SMS code for the new
 * number and then submitting both. A tap on bind_send checks the phone field and calls
 * sendVerifyCode; a success response starts startCountdown, which locks the send view for 60
 * seconds. A tap on bindBtn calls changeMobile with the stored token and old number. On success it
 * updates and saves the account, posts the new number on EventBus and closes the screen. The
 * submitting flag is shared between the click handler and the change request's callbacks.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.LoginApi;
import com.garvatix.zuzuxia365.api.UserApi;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.event.StringWrapper;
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

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ChangeMobileActivity extends BaseActivity {

    @BindView(R.id.old_phoe)
    TextView oldPhoe;
    @BindView(R.id.bind_phone)
    EditText bindPhone;
    @BindView(R.id.textview)
    TextView textview;
    @BindView(R.id.bind_code)
    EditText bindCode;
    @BindView(R.id.bind_send)
    TextView bindSend;
    @BindView(R.id.bind_btn)
    SuperButton bindBtn;

    /**
     * Read by the bind_send click; built in onCreate with a ButtonRule on the phone field only.
     */
    private FormValidator validator;
    /**
     * Both are filled once in initData and sent unchanged with every change request.
     */
    String token;
    String oldPhone;
    /**
     * True from the moment a change request starts until its stream errors or completes; while
     * true, further taps on bindBtn do nothing.
     */
    private boolean submitting;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_mobile;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validator = new FormValidator(this)
                .addWatcher(new EditTextWatcher(bindPhone, new ButtonRule()));
        // This local validator is tied to bindBtn and watches both inputs with empty checks before
        // being started; it is never stored, so only the field validator is reachable from
        // onViewClicked.
        FormValidator validator = new FormValidator(this);
        validator.setButton(bindBtn)
                .addWatcher(new EditTextWatcher(bindPhone, new EmptyCheckRule()))
                .addWatcher(new EditTextWatcher(bindCode, new EmptyCheckRule()))
                .start();
        initData();
    }

    private void initData() {
        token = ((MyApplication) getApplication()).getToken();
        // getStringExtra returns null when the extra is absent, and that null then reaches both
        // the label and the later setMobile call.
        oldPhone = getIntent().getStringExtra("oldPhone");
        oldPhoe.setText(oldPhone);
    }

    @OnClick({R.id.bind_send, R.id.bind_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bind_send:
                // Only the phone field is checked before a code is requested; the code field plays
                // no part here.
                if (validator.validate()) {
                    sendVerifyCode(bindPhone.getText().toString());
                }
                break;

            case R.id.bind_btn:
                // The flag is set before the request is issued, so a second tap that arrives
                // before the response cannot start a parallel request.
                if(!submitting) {
                    submitting = true;
                    changeMobile(bindPhone.getText().toString(), bindCode.getText().toString());
                }
                break;
        }

    }

    /**
     * The request runs on a new thread and its result is delivered on the main thread. Code 0
     * starts the countdown and any other code shows the server message. A transport error is only
     * printed, and the send view stays enabled.
     */
    public void sendVerifyCode(String mobile) {
        LoginApi loginApi = apiFactory.create(LoginApi.class);
        loginApi.sendSms(mobile, null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // A Reactive Streams publisher emits nothing until demand is requested;
                        // Long.MAX_VALUE asks for every item.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Object value) {
                        // The subscriber is raw, so each item arrives as Object and is cast to
                        // BaseEntity here.
                        handleSendResult((BaseEntity)value);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleSendResult(BaseEntity result) {
                        if (result.getCode() == 0) {
                            //发送成功
                            startCountdown();
                        } else {
                            //错误处理
                            Toast.makeText(ChangeMobileActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public void startCountdown() {
        // interval emits 0, 1, 2 … one second apart starting immediately, and take(61) stops after
        // the value 60. The map turns these into 60 down to 0, then onComplete fires.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) throws Exception {
                        Log.d("GW", "aLong: " + aLong);
                        // Example: at the 15th second aLong is 15, so the label reads 45; the
                        // final tick 60 shows 0.
                        return 60 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        // bindSend becomes null once the view binding's unbind clears it; in that
                        // case the countdown is cancelled before any tick.
                        if (bindSend != null) {
                            bindSend.setEnabled(false);
                        } else {
                            disposable.dispose();
                        }
                    }
                })
                .subscribe(new Observer<Long>() {
                    // Kept so that onNext can cancel the timer if the view is cleared
                    // mid-countdown.
                    Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        if (bindSend != null) {
                            bindSend.setText(value + "秒后重发");
                        } else {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs after the 0 tick and restores the clickable send view with its
                        // original label.
                        if (bindSend != null) {
                            bindSend.setEnabled(true);
                            bindSend.setText(getString(R.string.fasongyanzhengma));
                        }
                    }
                });
    }


    /**
     * Sends the token, the old number, the new number and the code. Result handling runs on the
     * main thread. submitting is cleared in both onError and onComplete, so a failed or finished
     * request re-enables submission.
     */
    public void changeMobile(String mobile, String verifyCode) {
        UserApi api = apiFactory.create(UserApi.class);
        api.setMobile(token, oldPhone, mobile, verifyCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // The same unbounded request as in sendVerifyCode; without it no response
                        // would be delivered.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleChangeResult(baseEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        submitting = false;
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        submitting = false;
                    }

                    public void handleChangeResult(BaseEntity result) {
                        // Code 0 is success. The new number is read again from bindPhone at
                        // response time rather than taken from the mobile argument.
                        if (result.getCode() == 0) {
                            //修改成功
                            ((MyApplication) getApplication()).getAccount().setMobile(bindPhone.getText().toString());
                            ((MyApplication) getApplication()).getAccount().saveToSharePre(ChangeMobileActivity.this);
                            // Listeners subscribed to StringWrapper receive the new number before
                            // this screen finishes.
                            EventBus.getDefault().post(new StringWrapper(bindPhone.getText().toString()));
                            finish();
                        } else {
                            //错误处理
                            Toast.makeText(ChangeMobileActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
