/*
 * Shows a checkout screen for the order items passed in the launching Intent, totals their rent
 * plus deposit (rental) or sale price (purchase), and pays through WeChat or Alipay. initData
 * computes the totals into fields that initFooter then prints, so the call order in onCreate
 * matters. A coupon chosen on the coupon screen arrives as a CouponWrapper event and lowers the
 * amount to pay. The pay button opens a bottom sheet, and picking a channel sends verifyPayment
 * and hands the reply to PaymentManager. On success a confirmation dialog posts PaySuccessEvent
 * and closes the screen.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.OrderApi;
import com.garvatix.zuzuxia365.event.CouponWrapper;
import com.garvatix.zuzuxia365.event.PaySuccessEvent;
import com.garvatix.zuzuxia365.entity.AliPayEntity;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.OrderFormat;
import com.garvatix.zuzuxia365.entity.OrderPayEntity;
import com.garvatix.zuzuxia365.util.PaymentManager;
import com.garvatix.zuzuxia365.util.ResultCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MyOrderPayActivity extends EventBusActivity {

    @BindView(R.id.rv_pay) RecyclerView rvPay;
    @BindView(R.id.deal_btn) SuperButton dealBtn;

    /**
     * Comma-joined goods ids sent with the payment request, built by appending, so each id is
     * followed by a comma: ids 5 and 9 give "5,9,".
     */
    String goodsIds = "";
    ArrayList<OrderFormat> orderFormats;
    boolean isRent;
    /**
     * Coupon amount in whole currency units; stays 0 until a CouponWrapper event arrives.
     */
    int couponMoney = 0;
    int totalPrice = 0;
    int payPrice = 0;
    /**
     * The three running totals are accumulated with += by their calc methods, so each calc method
     * must run only once; a second call would add the items again.
     */
    int rentTotal = 0;
    int pledgeTotal = 0;
    int goodsTotal = 0;

    private DialogPlus payDialog;
    BaseQuickAdapter<OrderFormat, BaseViewHolder> adapter;
    View footerView;

    SuperTextView zujinSum;
    SuperTextView yajinSum;
    SuperTextView youfeiSum;
    SuperTextView zongjiaSum;
    SuperTextView youhuiSum;
    SuperTextView shifuSum;

    String token;
    String orderSn;
    String deviceId;
    String payType;
    /**
     * Stays null when no coupon is chosen and is passed to verifyPayment as it is.
     */
    Integer couponId;
    /**
     * Trade number of the current payment, set while handling the pay response and read by
     * queryPayResult.
     */
    private String outTradeNo;
    /**
     * Set when a channel is picked and cleared in onError or onComplete, so taps on the pay sheet
     * while a request is in flight do not submit a second time.
     */
    boolean paying = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initData fills the totals before initFooter prints them, initFooter
        // creates youhuiSum and footerView that initCouponEntry and initAdapter use, and the
        // adapter must exist before initRecycler attaches it.
        initData();
        initFooter();
        initCouponEntry();
        initAdapter();
        initRecycler();
        initPayDialog();
    }

    private void initData() {
        token = ((MyApplication)getApplication()).getToken();
        orderSn = getIntent().getStringExtra("orderSn");
        // A missing extra yields an empty list, so all totals stay 0 and goodsIds stays empty.
        orderFormats = (ArrayList) getIntent().getSerializableExtra("orders");
        if (orderFormats == null) {
            orderFormats = new ArrayList<>();
        }
        // Defaults to rental when the extra is absent.
        isRent = getIntent().getBooleanExtra("isRent", true);
        if (!isRent) {
            back.setCenterString(getString(R.string.goumaifukuanxiangqing));
        } else {
            back.setCenterString(getString(R.string.zulinfukuanxiangqing));
        }
        deviceId = ((MyApplication)getApplication()).getAppDeviceId();
        // Totals must be computed before calcPayPrice, which subtracts the coupon from totalPrice.
        collectGoodsIds();
        calcTotalPrice();
        calcPayPrice();
        dealBtn.setText("去支付");
    }

    private void collectGoodsIds() {
        for (OrderFormat orderFormat : orderFormats) {
            goodsIds += orderFormat.t.getGoods_id() + ",";
        }
    }

    private int calcRentTotal() {
        for (OrderFormat orderFormat : orderFormats) {
            // The product is a double, but the compound assignment narrows the running sum to int
            // after each item and drops the fraction: a rent price of 12.5 times 3 adds 37.5 and
            // leaves 37.
            rentTotal += Double.valueOf(orderFormat.t.getRent_price()) * orderFormat.t.getGoods_num();
        }
        return rentTotal;
    }

    private int calcPledgeTotal() {
        for (OrderFormat orderFormat : orderFormats) {
            pledgeTotal += Double.valueOf(orderFormat.t.getPledge_price()) * orderFormat.t.getGoods_num();
        }
        return pledgeTotal;
    }

    private int calcGoodsTotal() {
        for (OrderFormat orderFormat : orderFormats) {
            goodsTotal += Double.valueOf(orderFormat.t.getGoods_price()) * orderFormat.t.getGoods_num();
        }
        return goodsTotal;
    }

    private void calcTotalPrice() {
        if (isRent) {
            // Rental charges rent and deposit together, e.g. rent 37 plus deposit 200 gives 237;
            // purchase charges the goods price only, and the rent and deposit totals stay 0.
            totalPrice = calcRentTotal() + calcPledgeTotal();
        } else {
            totalPrice = calcGoodsTotal();
        }
    }

    private void calcPayPrice() {
        // Not clamped at zero, so a coupon of 50 against a total of 30 gives a pay price of -20.
        payPrice = totalPrice - couponMoney;
    }

    private void initPayDialog() {
        payDialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.activity_my_order_pay_dialog))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override public void onClick(DialogPlus dialog, View view) {
                        // Each channel dismisses the sheet and records payType for submitPayment
                        // and the response handler. It submits only when no payment is already in
                        // flight, and other views in the sheet are ignored.
                        switch (view.getId()) {
                            case R.id.pay_wechat:
                                dialog.dismiss();
                                payType = "wx";
                                if (!paying) {
                                    paying = true;
                                    submitPayment();
                                }
                                break;
                            case R.id.pay_ali:
                                dialog.dismiss();
                                payType = "ali";
                                if (!paying) {
                                    paying = true;
                                    submitPayment();
                                }
                                break;
                            default:break;
                        }
                    }
                })
                .create();
    }

    private void initFooter() {
        // Inflated against the RecyclerView's parent for layout params but not attached, because
        // the adapter adds it as a footer; rvPay must already be bound here.
        footerView = getLayoutInflater().inflate(R.layout.activity_my_order_pay_footer, (ViewGroup) rvPay.getParent(), false);

        zujinSum = footerView.findViewById(R.id.zujin_sum);
        zujinSum.setRightString("￥" + rentTotal);
        // The rent, deposit, total and coupon rows appear only for rentals; the pay-amount row
        // always shows.
        zujinSum.setVisibility(isRent ? View.VISIBLE : View.GONE);

        yajinSum = footerView.findViewById(R.id.yajin_sum);
        yajinSum.setRightString("￥" + pledgeTotal);
        yajinSum.setVisibility(isRent ? View.VISIBLE : View.GONE);

        youfeiSum = footerView.findViewById(R.id.youfei_sum);

        zongjiaSum = footerView.findViewById(R.id.zongjia_sum);
        zongjiaSum.setRightString("￥" + totalPrice);
        zongjiaSum.setVisibility(isRent ? View.VISIBLE : View.GONE);

        youhuiSum = footerView.findViewById(R.id.youhui_sum);
        youhuiSum.setVisibility(isRent ? View.VISIBLE : View.GONE);

        shifuSum = footerView.findViewById(R.id.shifu_sum);
        // Shows the pay price before any coupon; onCouponEvent rewrites it when a coupon is
        // chosen.
        shifuSum.setRightString("￥" + payPrice);
    }

    private void initCouponEntry() {
        youhuiSum.setRightTvClickListener(new SuperTextView.OnRightTvClickListener() {
            @Override public void onClickListener() {
                Intent intent = new Intent(MyOrderPayActivity.this, MyCouponActivity.class);
                // Tells the coupon screen the order kind: 1 for rental, 2 for purchase. The chosen
                // coupon comes back through onCouponEvent, not as an activity result.
                intent.putExtra("orderType", isRent ? 1 : 2);
                startActivity(intent);
            }
        });
    }

    private void initAdapter() {
        adapter = new BaseQuickAdapter<OrderFormat, BaseViewHolder>(R.layout.activity_my_order_pay_item, orderFormats) {
            @Override
            protected void convert(BaseViewHolder helper, OrderFormat item) {
                convertOrderFormat(helper, item);
            }

            protected void convertOrderFormat(BaseViewHolder helper, OrderFormat orderFormat) {
                // setGone with isRent shows the rent row only for rentals. The second row shows
                // the deposit for rentals or the sale price for purchases, each with the item
                // quantity.
                helper
                        .setGone(R.id.pay_zujin_layout, isRent)
                        .setText(R.id.pay_zujin, "租金 ￥" +orderFormat.t.getRent_price())
                        .setText(R.id.pay_zujin_sum, "x" + orderFormat.t.getGoods_num())
                        .setText(R.id.pay_yajin, isRent ? "押金 ￥" + orderFormat.t.getPledge_price() : "售价 ￥" + orderFormat.t.getGoods_price())
                        .setText(R.id.pay_yajin_sum, "x" + orderFormat.t.getGoods_num());
                imageLoader.loadImage(mContext, imageOptions.url(orderFormat.t.getGoods_img()).imageView(helper.getView(R.id.zulin_iv)).build());
            }
        };

        // The footer holding the totals scrolls in after the last item.
        adapter.addFooterView(footerView);
    }

    private void initRecycler() {
        rvPay.setLayoutManager(new LinearLayoutManager(MyOrderPayActivity.this));
        rvPay.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order_pay;
    }

    @OnClick(R.id.deal_btn) public void onViewClicked() {
        // Only opens the channel sheet; payment starts from a choice inside it.
        payDialog.show();
    }

    /**
     * Delivered on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponEvent(CouponWrapper wrapper) {
        couponId = wrapper.coupon.getId();
        // Money is parsed as a double and then truncated, so "9.9" gives 9. Only the pay amount
        // and coupon name change, and the total row keeps the figure without the coupon.
        couponMoney = Double.valueOf(wrapper.coupon.getMoney()).intValue();
        calcPayPrice();
        shifuSum.setRightString("￥" + payPrice);
        youhuiSum.setRightString(wrapper.coupon.getName());
    }

    private void submitPayment() {
        // The request runs on a new thread and its callbacks on the main thread, so they can show
        // toasts and dialogs. payPrice and couponId are sent as they stand when the channel is
        // picked.
        apiFactory
                .create(OrderApi.class)
                .verifyPayment(token, deviceId, goodsIds, orderSn, payPrice, payType, couponId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override public void onNext(Object o) {
                        handlePayResponse((ResponseBody) o);
                    }

                    @Override public void onSubscribe(Subscription s) {
                        // Requests unbounded demand so the response is delivered without further
                        // request calls.
                        s.request(Long.MAX_VALUE);
                    }

                    public void handlePayResponse(ResponseBody body) {
                        String jsonStr = null;
                        try {
                            // The body can be read only once. On a read failure the method returns
                            // without showing a message, and paying is still cleared by onComplete
                            // or onError.
                            jsonStr = body.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Any reply that contains an empty JSON array anywhere is treated as
                        // invalid before parsing.
                        if (jsonStr.contains("[]")) {
                            Toast.makeText(MyOrderPayActivity.this, "信息异常!!!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if ("wx".equals(payType)) {
                            OrderPayEntity payEntity = new Gson().fromJson(jsonStr, OrderPayEntity.class);
                            // outTradeNo is read before the code check, so it is set for
                            // queryPayResult whenever data is present.
                            outTradeNo = payEntity.getData().getOut_trade_no();
                            if (payEntity.getCode() == 0) {
                                // PaymentManager receives the WeChat pay data, and its callback
                                // chooses between the confirmation dialog and a toast.
                                PaymentManager.getInstance().executePayment(MyOrderPayActivity.this, payEntity.getData(), new ResultCallback() {
                                    @Override public void onSuccess(String msg) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(MyOrderPayActivity.this)
                                                .setTitle("提示").setMessage(msg).setCancelable(false)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        EventBus.getDefault().post(new PaySuccessEvent());
                                                        finish();
                                                    }
                                                }).create();
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        alertDialog.show();
                                        // The result query starts at once while the confirmation
                                        // is still showing. The dialog can be closed only by its
                                        // button, which posts PaySuccessEvent and finishes.
                                        queryPayResult();
                                    }

                                    @Override public void onFailure(String msg) {
                                        Toast.makeText(MyOrderPayActivity.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                // A nonzero code shows the server's message, and no payment
                                // starts.
                                Toast.makeText(MyOrderPayActivity.this, payEntity.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            AliPayEntity payEntity = new Gson().fromJson(jsonStr, AliPayEntity.class);
                            // The Alipay data is an order string, so the trade number is cut out
                            // of it instead of read from a field.
                            parseOutTradeNo(payEntity.getData());
                            if (payEntity.getCode() == 0) {
                                PaymentManager.getInstance().executePayment(MyOrderPayActivity.this, payEntity.getData(), new ResultCallback() {
                                    @Override public void onSuccess(String msg) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(MyOrderPayActivity.this)
                                                .setTitle("提示").setMessage(msg).setCancelable(false)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        EventBus.getDefault().post(new PaySuccessEvent());
                                                        finish();
                                                    }
                                                }).create();
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        alertDialog.show();
                                        queryPayResult();
                                    }

                                    @Override public void onFailure(String msg) {
                                        Toast.makeText(MyOrderPayActivity.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                Toast.makeText(MyOrderPayActivity.this, payEntity.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override public void onError(Throwable t) {
                        t.printStackTrace();
                        // Clearing the flag on both error and completion lets the user pick a
                        // channel again.
                        paying = false;
                    }

                    @Override public void onComplete() {
                        paying = false;
                    }
                });
    }

    // Extracts the URL-encoded out_trade_no value from the Alipay order string
    private void parseOutTradeNo(String data) {
        String tradeStr = "out_trade_no%22%3A%22";
        // When the marker is absent, outTradeNo becomes empty and the later query is sent with it.
        // If the closing sequence is missing, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        if (data.contains(tradeStr)) {
            int bpos = data.indexOf(tradeStr) + tradeStr.length();
            // The marker ends with the value's opening quote (%22); the value ends at the next
            // "%22%2C%22" after it.
            this.outTradeNo = data.substring(bpos, data.indexOf("%22%2C%22", bpos));
        } else {
            this.outTradeNo = "";
        }
    }

    /**
     * Asks the server for the payment status using payType and the trade number set earlier. The
     * reply is received, but handleQueryResponse does nothing with it, and errors are only
     * printed.
     */
    private void queryPayResult() {
        apiFactory
                .create(OrderApi.class)
                .queryPayment(token, payType, outTradeNo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override public void onNext(Object o) {
                        handleQueryResponse((BaseEntity) o);
                    }

                    @Override public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    public void handleQueryResponse(BaseEntity entity) {}

                    @Override public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override public void onComplete() {}
                });
    }
}
