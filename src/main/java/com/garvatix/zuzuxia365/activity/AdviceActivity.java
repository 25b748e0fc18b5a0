/*
 * Sends the user's feedback text to the server and shows the server's reply message. A click on
 * the send button does one of two things: it opens the login screen when no token is held, or it
 * starts a single submission guarded by the submitting flag. The request runs on a new thread and
 * its result is handled on the main thread, where a zero code closes the screen. Login events
 * replace the held account and token, so later clicks use the current login state.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.FeedbackApi;
import com.garvatix.zuzuxia365.entity.AccountEntity;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.util.KeyboardUtil;
import com.garvatix.zuzuxia365.util.validation.EditTextWatcher;
import com.garvatix.zuzuxia365.util.validation.EmptyCheckRule;
import com.garvatix.zuzuxia365.util.validation.FormValidator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 意见反馈
 */
public class AdviceActivity extends EventBusActivity {

    @BindView(R.id.et_advice)
    EditText etAdvice;
    @BindView(R.id.sb_advice)
    SuperButton sbAdvice;

    /**
     * Account and token are first read from the application object and later replaced by
     * onLoginEvent; submitAdvice reads the nickname from this account.
     */
    AccountEntity.Account account;
    String token;
    /**
     * True from the click that starts a request until onError or onComplete, so clicks made while
     * a request is pending send nothing.
     */
    boolean submitting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = ((MyApplication) getApplication()).getAccount();
        token = ((MyApplication) getApplication()).getToken();
        initSendButton();
    }

    // The send button is enabled only while the advice text is not empty
    private void initSendButton() {
        new FormValidator(this).setButton(sbAdvice).addWatcher(new EditTextWatcher(etAdvice, new EmptyCheckRule())).start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_advice;
    }

    @OnClick(R.id.sb_advice)
    public void onViewClicked() {
        // A null or empty token sends the user to LoginActivity instead of submitting; after a
        // logout event the token is "" and the click lands here.
        if (!TextUtils.isEmpty(token)) {
            if (!submitting) {
                // The flag is set before the request starts, so a second click that arrives before
                // any response is ignored.
                submitting = true;
                submitAdvice();
                KeyboardUtil.hideKeyboard(etAdvice, this);
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void submitAdvice() {
        // The text is read at click time; the call subscribes on a fresh thread and delivers on
        // the main thread, where the Toasts and finish must run.
        apiFactory.create(FeedbackApi.class).submitFeedback(token, account.getNickname(), etAdvice.getText().toString(), 1, -1L)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requesting unbounded demand lets the publisher emit its response; a
                        // reactive-streams publisher sends no onNext until something is requested.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        showResult(baseEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Clearing the flag on failure lets the user retry with another click.
                        submitting = false;
                        t.printStackTrace();
                        Toast.makeText(AdviceActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete follows onNext, so a non-zero code also ends with the flag
                        // cleared, and the screen stays open for another attempt.
                        submitting = false;
                    }

                    public void showResult(BaseEntity result) {
                        // Code 0 counts as success: the message shows briefly and the screen
                        // closes. Any other code shows the message for longer and keeps the text
                        // for editing.
                        if (result.getCode() == 0) {
                            Toast.makeText(AdviceActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            AdviceActivity.this.finish();
                        } else {
                            Toast.makeText(AdviceActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(AccountWrapper wrapper) {
        // A null account in the event is treated as a logout; the token becomes "", so the next
        // click goes to login.
        if (wrapper.account != null) {
            account = wrapper.account;
            token = wrapper.account.getToken();
        } else {
            account = null;
            token = "";
        }
    }
}
