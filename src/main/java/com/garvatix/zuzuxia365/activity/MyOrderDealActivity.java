/*
 * Shows the goods of a pending order and lets the user pick a delivery address before submitting
 * it. onCreate reads the order number, goods list and rent flag from the Intent, then builds a
 * header holding either an add-address row or the chosen address, and lists the goods beneath it.
 * The address starts from the saved default and is replaced by AddressWrapper events from the
 * address picker. addressId is the state that gates submission. Submitting sends the address to
 * the server and, on success, opens the payment screen, and a PayEvent closes this screen.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.OrderApi;
import com.garvatix.zuzuxia365.event.AddressWrapper;
import com.garvatix.zuzuxia365.event.PayEvent;
import com.garvatix.zuzuxia365.entity.AddressEntity;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.OrderFormat;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.OffsetItemDecoration;
import com.garvatix.zuzuxia365.util.PrefsUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MyOrderDealActivity extends EventBusActivity {


    @BindView(R.id.rv_deal)
    RecyclerView rvDeal;
    @BindView(R.id.deal_btn)
    SuperButton dealBtn;

    /**
     * Backed by the same list object as orders, so orders must be set before initAdapter runs.
     */
    BaseQuickAdapter<OrderFormat, BaseViewHolder> orderAdapter;
    View headerView;
    SuperTextView addAddressView;
    View addressDetailLayout;
    TextView consigneeView;
    TextView addressView;
    TextView phoneView;
    String token;

    String orderSn;
    boolean isRent;
    /**
     * -1 means no address is chosen yet; onViewClicked refuses to submit while it holds this
     * value, and onAddressEvent sets it back when the selection is cleared.
     */
    long addressId = -1;

    ArrayList<OrderFormat> orders;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because it fills orders and isRent, which the adapter reads, and
        // it labels dealBtn, which must already be bound; initHeader must come before initAdapter
        // because the adapter attaches headerView.
        initData();
        initHeader();
        initAdapter();
        initRecyclerView();
    }

    private void initData() {
        token = ((MyApplication) getApplication()).getToken();
        orderSn = getIntent().getStringExtra("orderSn");
        orders = (ArrayList<OrderFormat>) getIntent().getSerializableExtra("orders");
        // A missing extra is replaced by an empty list, so the adapter always gets a non-null
        // list.
        if (orders == null) {
            orders = new ArrayList<>();
        }
        // Without the extra the order is treated as a rental, which decides both the button label
        // and the price line of each goods item.
        isRent = getIntent().getBooleanExtra("rent", true);

        if (!isRent) {
            dealBtn.setText(getString(R.string.tijiaogoumaidingdan));
        } else {
            dealBtn.setText(getString(R.string.tijiaozulindingdan));
        }
    }

    private void initHeader() {
        // The parent is passed only to get layout params; attachToRoot is false because the
        // adapter, not the inflater, adds the header to the list.
        headerView = getLayoutInflater().inflate(R.layout.activity_my_order_deal_header, (ViewGroup) rvDeal.getParent(), false);
        addAddressView = headerView.findViewById(R.id.deal_add_address);
        // Both the add-address row and the shown address open the picker in select mode; the
        // chosen address comes back through onAddressEvent, not through an activity result.
        addAddressView.setRightTvClickListener(new SuperTextView.OnRightTvClickListener() {
            @Override
            public void onClickListener() {
                Intent intent = new Intent(MyOrderDealActivity.this, AddressActivity.class);
                intent.putExtra("isSelect", true);
                startActivity(intent);
            }
        });
        addressDetailLayout = headerView.findViewById(R.id.deal_detail_layout);
        consigneeView = headerView.findViewById(R.id.deal_detail_name);
        phoneView = headerView.findViewById(R.id.deal_detail_phone);
        addressView = headerView.findViewById(R.id.deal_detail_address);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyOrderDealActivity.this, AddressActivity.class);
                intent.putExtra("isSelect", true);
                startActivity(intent);
            }
        });

        // The saved default fills the header before any selection; when Gson yields no address,
        // the add-address row keeps its layout visibility and addressId stays -1.
        String defaultAddressJson = PrefsUtil.getString(this, "default_address");
        AddressEntity.Address defaultAddress = new Gson().fromJson(defaultAddressJson, AddressEntity.Address.class);
        if (defaultAddress != null) {
            addAddressView.setVisibility(View.GONE);
            addressDetailLayout.setVisibility(View.VISIBLE);
            addressId = defaultAddress.getAddress_id();
            consigneeView.setText("收货人：" + defaultAddress.getConsignee());
            phoneView.setText(defaultAddress.getMobile());
            addressView.setText(defaultAddress.getRegion() + " " + defaultAddress.getAddress());
        }
    }

    private void initAdapter() {
        orderAdapter = new BaseQuickAdapter<OrderFormat, BaseViewHolder>(R.layout.activity_my_order_zulin, orders) {
            @Override
            protected void convert(BaseViewHolder helper, OrderFormat item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder helper, OrderFormat item) {
                // Rentals show the price per period, e.g. rent_price 30 and rent_day 7 give the
                // rent prefix followed by 30元/7天, while purchases show goods_price after the
                // currency prefix. setGone with false removes the action area, while setVisible
                // with false only hides the delete view and keeps its space.
                helper.setText(R.id.item_pinpai, item.t.getBrand_ename())
                        .setText(R.id.item_miaoshu, item.t.getGoods_name())
                        .setText(R.id.item_yanse, item.t.getGoods_color())
                        .setText(R.id.item_zhi, item.t.getGoods_num() + "")
                        //不需要功能按钮
                        .setGone(R.id.item_caozuo, false)
                        .setVisible(R.id.item_del, false)
                        .setText(R.id.item_qi, (isRent? "租期："
                                + item.t.getRent_price() + "元/" + item.t.getRent_day() + "天"
                                : "￥：" + item.t.getGoods_price()));
                imageLoader.loadImage(mContext, imageOptions.url(item.t.getGoods_img()).imageView(helper.getView(R.id.zulin_iv)).build());
            }
        };
        // The header takes adapter position 0, so goods rows start at position 1.
        orderAdapter.addHeaderView(headerView);
    }

    private void initRecyclerView() {
        rvDeal.setLayoutManager(new LinearLayoutManager(this));
        rvDeal.addItemDecoration(new OffsetItemDecoration(DensityUtil.dpToPx(this, 8d), 0));
        rvDeal.setAdapter(orderAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order_deal;
    }


    @OnClick({R.id.deal_btn})
    public void onViewClicked() {
        //提交信息并获取订单
        if (addressId != -1) {
            submitOrder();
        } else {
            Snackbar.make(dealBtn, "请添加地址", Snackbar.LENGTH_LONG).show();
        }
    }

    private void toPayPage() {
        // Hands the rent flag, goods list and order number to the payment screen under the keys
        // isRent, orders and orderSn.
        Intent intent = new Intent(this, MyOrderPayActivity.class);
        intent.putExtra("isRent", isRent);
        intent.putExtra("orders", orders);
        intent.putExtra("orderSn", orderSn);
        startActivity(intent);
    }

    /**
     * Saves the chosen address against orderSn on a new thread and handles the reply on the main
     * thread. Only code 0 moves on to payment; any other code shows the server message, and a
     * network failure a message of its own.
     */
    public void submitOrder() {
        apiFactory.create(OrderApi.class).saveOrderAddress(token, orderSn, addressId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    public void handleSubmitResult(BaseEntity baseEntity) {
                        if (baseEntity.getCode() == 0) {
                            toPayPage();
                        } else {
                            Toast.makeText(MyOrderDealActivity.this, baseEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests without limit, because a Reactive Streams subscriber that never
                        // calls request receives no onNext and the reply would never be handled.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleSubmitResult(baseEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(MyOrderDealActivity.this, "服务器开小差了", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressWrapper addressWrapper) {
        if (addressWrapper != null && addressWrapper.address != null) {
            addAddressView.setVisibility(View.GONE);
            addressDetailLayout.setVisibility(View.VISIBLE);
            addressId = addressWrapper.address.getAddress_id();
            consigneeView.setText("收货人：" + addressWrapper.address.getConsignee());
            phoneView.setText(addressWrapper.address.getMobile());
            addressView.setText(addressWrapper.address.getRegion() + " " + addressWrapper.address.getAddress());
        } else {
            addAddressView.setVisibility(View.VISIBLE);
            addressDetailLayout.setVisibility(View.GONE);
            addressId = -1;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent payEvent) {
        finish();
    }
}
