/*
 * Sends a return request through giveBack with the text of etKuaidi and etDanhao plus the order
 * number and goods id from the launching Intent. A FormValidator is given the submit button and an
 * empty check on each text field. A click first checks the intent data and then submits. A zero
 * code posts ReturnSubmittedEvent and closes the screen, and any other code shows the server's
 * message.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.OrderApi;
import com.garvatix.zuzuxia365.event.ReturnSubmittedEvent;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.util.validation.EmptyCheckRule;
import com.garvatix.zuzuxia365.util.validation.EditTextWatcher;
import com.garvatix.zuzuxia365.util.validation.FormValidator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MyOrderReturnActivity extends BaseActivity {

    @BindView(R.id.et_kuaidi) EditText etKuaidi;
    @BindView(R.id.et_danhao) EditText etDanhao;
    @BindView(R.id.sb_shenqing) SuperButton sbShenqing;

    String orderSn;
    String token;
    long goodsId;
    boolean submitting = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initListeners();
    }

    private void initData() {
        token = ((MyApplication)getApplication()).getToken();
        orderSn = getIntent().getStringExtra("orderSn");
        // -1 marks a missing goods id; the click handler checks for it.
        goodsId = getIntent().getLongExtra("goodsId", -1);
        // The submit button and both text fields, each with an EmptyCheckRule, are registered with
        // one FormValidator, which start() activates.
        new FormValidator(this)
                .setButton(sbShenqing)
                .addWatcher(new EditTextWatcher(etKuaidi, new EmptyCheckRule()))
                .addWatcher(new EditTextWatcher(etDanhao, new EmptyCheckRule()))
                .start();
    }

    private void initListeners() {
        sbShenqing.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Stops a launch without an order number or goods id, because the request needs
                // both; nothing is sent in that case.
                if (TextUtils.isEmpty(orderSn) || goodsId == -1) {
                    Toast.makeText(MyOrderReturnActivity.this, "单号和商品号不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                submitReturn();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order_return;
    }

    public void submitReturn() {
        // Field text is read at call time and sent as typed, without trimming. The request runs
        // off the main thread, and its result is handled on the main thread.
        apiFactory
                .create(OrderApi.class)
                .giveBack(token, orderSn, goodsId, etKuaidi.getText().toString(), etDanhao.getText().toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override public void onNext(Object o) {
                        handleReturnResponse((BaseEntity) o);
                    }

                    @Override public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    public void handleReturnResponse(BaseEntity entity) {
                        // Code 0 means accepted: other screens are told through
                        // ReturnSubmittedEvent and this one closes. Otherwise the server's message
                        // is shown and the form stays open.
                        if (entity.getCode() == 0) {
                            EventBus.getDefault().post(new ReturnSubmittedEvent());
                            finish();
                        } else {
                            Toast.makeText(MyOrderReturnActivity.this, entity.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    // Network errors are only printed, and the user sees no message.
                    @Override public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override public void onComplete() {}
                });
    }
}
