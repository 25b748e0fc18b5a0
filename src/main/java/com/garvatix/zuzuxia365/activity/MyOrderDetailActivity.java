/*
 * Shows one order's details in a RecyclerView: a header with shipping status and address, a footer
 * with price lines, order number and times, and one row per ordered item between them. onCreate
 * runs fixed setup steps in order, then loadOrderDetail fetches the order by token and order
 * number. handleOrderDetail fills the header, footer and rows on the main thread. The fetched
 * order type is kept in orderType and decides which footer price lines appear and what each row
 * shows. Confirming receipt goes through a dialog to confirmReceipt, whose success posts the order
 * number on EventBus and closes the screen.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.OrderApi;
import com.garvatix.zuzuxia365.event.TextWrapper;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.OrderDetailEntity;
import com.garvatix.zuzuxia365.util.BottomSpacingDecoration;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MyOrderDetailActivity extends BaseActivity {
    @BindView(R.id.order_detail)
    RecyclerView orderDetail;
    @BindView(R.id.daishou_type)
    TextView daishouType;
    /**
     * Built once in initDialog; the confirm-receipt click only shows it, so it must exist before
     * any click arrives.
     */
    AlertDialog confirmDialog;
    /**
     * Header views, looked up from headerView in initHeaderView and written by handleOrderDetail.
     */
    TextView stateText;
    LinearLayout transLayout;
    TextView transText;
    TextView transTimeText;
    TextView peopleText;
    TextView peopleTimeText;
    /**
     * Footer views, looked up from footerView in initFooterView; the rent, deposit and coupon
     * layouts are shown only for order type 1.
     */
    LinearLayout zujinLayout;
    TextView zujinText;
    LinearLayout yajinLayout;
    TextView yajinText;
    LinearLayout youfeiLayout;
    TextView youfeiText;
    LinearLayout youhuiLayout;
    TextView youhuiText;
    TextView shifuText;
    TextView callText;
    TextView orderSnText;
    TextView payTimeText;
    TextView giveTimeText;

    /**
     * Rows are the order's goods; header and footer are extra adapter views, so item rows sit
     * between them.
     */
    BaseQuickAdapter<OrderDetailEntity.OrderDetail.GoodsListBean, BaseViewHolder> adapter;
    /**
     * Read once in initData and sent with both requests.
     */
    String token;
    String orderSn;
    View headerView;
    View footerView;

    /**
     * Starts at 1 and is replaced by the fetched order type before new rows are set, so rows bound
     * after a load use the fetched type.
     */
    int orderType = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The steps below read orderDetail and daishouType, so they rely on these bound views once
        // the base onCreate returns. Each step needs the one before it: header and footer exist
        // before the adapter adds them, the adapter exists before the RecyclerView gets it, and
        // the request runs last so its result finds every view in place.
        super.onCreate(savedInstanceState);
        initData();
        initHeaderView();
        initFooterView();
        initAdapter();
        initRecyclerView();
        initDialog();
        loadOrderDetail();
    }

    private void initData() {
        // getStringExtra returns null when the launching Intent has no "orderSn" extra.
        orderSn = getIntent().getStringExtra("orderSn");
        token = ((MyApplication) getApplication()).getToken();
        daishouType.setVisibility(View.GONE);
    }

    private void initHeaderView() {
        // Inflated against the RecyclerView's parent with attachToRoot false, so layout params
        // come from that parent while the view itself is added later as the adapter header.
        headerView = getLayoutInflater().inflate(R.layout.activity_my_order_detail_header, (ViewGroup) orderDetail.getParent(), false);
        stateText = headerView.findViewById(R.id.order_state);
        transLayout = headerView.findViewById(R.id.order_trans);
        transText = headerView.findViewById(R.id.order_trans_text);
        transTimeText = headerView.findViewById(R.id.order_trans_time);
        peopleText = headerView.findViewById(R.id.order_people_text);
        peopleTimeText = headerView.findViewById(R.id.order_people_time);
    }

    private void initFooterView() {
        footerView = getLayoutInflater().inflate(R.layout.activity_my_order_detail_footer, (ViewGroup) orderDetail.getParent(), false);
        zujinLayout = footerView.findViewById(R.id.order_zujin);
        zujinText = footerView.findViewById(R.id.order_zujin_text);
        yajinLayout = footerView.findViewById(R.id.order_yajin);
        yajinText = footerView.findViewById(R.id.order_yajin_text);
        youfeiLayout = footerView.findViewById(R.id.order_youfei);
        youfeiText = footerView.findViewById(R.id.order_youfei_text);
        youhuiLayout = footerView.findViewById(R.id.order_youhui);
        youhuiText = footerView.findViewById(R.id.order_youhui_text);
        shifuText = footerView.findViewById(R.id.order_shifu_text);
        callText = footerView.findViewById(R.id.order_call);
        orderSnText = footerView.findViewById(R.id.order_sn);
        payTimeText = footerView.findViewById(R.id.order_pay_time);
        giveTimeText = footerView.findViewById(R.id.order_give_time);
    }

    private void initAdapter() {
        // Each row uses the item layout; convert delegates to bindItem, which reads orderType at
        // bind time rather than when the adapter is built.
        adapter = new BaseQuickAdapter<OrderDetailEntity.OrderDetail.GoodsListBean, BaseViewHolder>(R.layout.activity_my_order_daishou) {


            @Override
            protected void convert(BaseViewHolder helper, OrderDetailEntity.OrderDetail.GoodsListBean item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder holder, OrderDetailEntity.OrderDetail.GoodsListBean item) {
                holder.setText(R.id.daishou_pinpai, item.getBrand_name())   //品牌
                        .setText(R.id.daishou_miaoshu, item.getGoods_name())     //描述
                        .setText(R.id.daishou_yanse, item.getGoods_color())     //颜色
                        .setText(R.id.daishou_zujin_sum, "x" + item.getGoods_num()) // 个数
                        .setText(R.id.daishou_sum, "x" + item.getGoods_num()) // 个数
                        .setText(R.id.daishou_zujin, "租金：￥" + item.getRent_price())   //租金
                        .setText(R.id.daishou_qi, orderType == 1 ? "押金：￥" + item.getPledge_price() : "￥" + item.getGoods_price())
                        .setGone(R.id.daishou_zujin_layout, orderType == 1);
                // Sets this row's image URL and target view on imageOptions, then builds the
                // request passed to imageLoader.
                imageLoader.loadImage(mContext, imageOptions
                        .url(item.getGoods_img())
                        .imageView(holder.getView(R.id.daishou_iv))
                        .build());
            }
        };
        // Header and footer are added once, before any data, so setNewData later only replaces the
        // goods rows between them.
        adapter.addHeaderView(headerView);
        adapter.addFooterView(footerView);
    }

    private void initRecyclerView() {
        orderDetail.setLayoutManager(new LinearLayoutManager(this));
        // Spacing of 1 dp, converted to pixels by DensityUtil for this screen's density.
        orderDetail.addItemDecoration(new BottomSpacingDecoration(DensityUtil.dpToPx(this, 1d), 0));
        orderDetail.setAdapter(adapter);
    }

    private void initDialog() {
        // The negative button has a null listener, so it only dismisses; only the positive button
        // calls confirmReceipt.
        confirmDialog = new AlertDialog.Builder(this)
                .setMessage("要确认收货吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmReceipt();
                    }
                })
                .setNegativeButton("暂不", null)
                .create();
    }

    public void loadOrderDetail() {
        // The request runs on a new thread and its result is delivered on the main thread, where
        // handleOrderDetail touches views. The subscriber is kept in disposables.
        disposables.add(apiFactory.create(OrderApi.class)
                .getOrderDetail(token, orderSn)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<OrderDetailEntity>() {
                    // 请求成功
                    @Override
                    public void onNext(OrderDetailEntity entity) {
                        handleOrderDetail(entity);
                    }

                    // 请求失败
                    @Override
                    public void onError(Throwable e) {
                        // A failed request is only logged; the header and footer stay unfilled and
                        // no rows appear.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void handleOrderDetail(OrderDetailEntity entity){
        // Code 0 is success; any other code shows the server's message in a toast and leaves the
        // views untouched.
        if (entity.getCode() == 0) {
            orderType = entity.getData().getOrder_type();
            // Without express info the tracking line is hidden instead of showing empty text.
            if (entity.getData().getExpress() != null) {
                transLayout.setVisibility(View.VISIBLE);
                transText.setText(entity.getData().getExpress().getLast_name());
                transTimeText.setText(entity.getData().getExpress().getLast_time());
            } else
                transLayout.setVisibility(View.GONE);

            // Both the selected state and the text follow the shipping flag: shipped shows "seller
            // has shipped", otherwise "buyer has paid".
            stateText.setSelected(entity.getData().isIs_shipping());
            if (entity.getData().isIs_shipping())
                stateText.setText("卖家已发货");
            else
                stateText.setText("买家已付款");

            peopleText.setText("收件地址：" + entity.getData().getShipping().getAddress());
            peopleTimeText.setText("收件人：" + entity.getData().getShipping().getConsignee() + " " + entity.getData().getShipping().getMobile());

            if (orderType == 1) {
                zujinLayout.setVisibility(View.VISIBLE);
                yajinLayout.setVisibility(View.VISIBLE);
                youhuiLayout.setVisibility(View.VISIBLE);

                // Concatenating with "" gives a String for setText whatever type each total has.
                // For example, a goods total of 120 shows "120", and a coupon of 10 shows "-10".
                zujinText.setText(entity.getData().getPrice().getGoods_total() + "");
                yajinText.setText(entity.getData().getPrice().getDeposit_total() + "");
                youhuiText.setText("-" + entity.getData().getPrice().getCoupon());
            } else {
                zujinLayout.setVisibility(View.GONE);
                yajinLayout.setVisibility(View.GONE);
                youhuiLayout.setVisibility(View.GONE);
            }

            // Shipping price and amount paid are shown for every order type.
            youfeiText.setText(entity.getData().getPrice().getShipping_price() + "");
            shifuText.setText(entity.getData().getPrice().getOrder_amount() + "");

            orderSnText.setText("订单编号：" + orderSn);
            payTimeText.setText("付款时间：" + entity.getData().getOrder_time().getPay_time());
            giveTimeText.setText("发货时间：" + entity.getData().getOrder_time().getShipping_time());

            // Set after orderType is updated, so every new row binds with the fetched type.
            adapter.setNewData(entity.getData().getGoods_list());
        } else {
            Toast.makeText(MyOrderDetailActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    public void confirmReceipt() {
        // Runs on a new thread with the result handled on the main thread, where handleResult may
        // show a toast or finish the activity.
        apiFactory.create(OrderApi.class)
                .confirmReceiving(token, orderSn)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests unbounded demand so the result is delivered without further
                        // request calls.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity entity) {
                        handleResult(entity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failures are only logged; the screen stays open.
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * On success the orderSn is wrapped in a TextWrapper and passed to the default EventBus
     * with post before the screen closes.
     */
    private void handleResult(BaseEntity entity){
        if (entity.getCode() == 0) {
            EventBus.getDefault().post(new TextWrapper(orderSn));
            finish();
        } else {
            Toast.makeText(this, entity.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order_detail;
    }

    @OnClick({R.id.daishou_queren, R.id.daishou_wuliu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.daishou_queren:
                // Shows the dialog built in initDialog; confirming there sends the receipt
                // request.
                confirmDialog.show();
                break;
            case R.id.daishou_wuliu:
                // Passes the same "orderSn" extra key that initData reads, so the logistics screen
                // gets this order's number.
                Intent intent = new Intent(this, MyOrderWuliuActivity.class);
                intent.putExtra("orderSn", orderSn);
                startActivity(intent);
                break;
        }
    }
}
