/*
 * Shows the signed-in user's rental or purchase orders as horizontally paged tabs, one list per
 * tab, and runs the actions on them: changing counts, deleting rows, confirming receipt, renewing
 * a rental through WeChat or Alipay, and opening the detail, logistics, return and review screens.
 * loadOrders fetches the order groups, splits them into per-tab lists, builds one list adapter per
 * tab and hands titles and adapters to the pager adapter; history is then fetched page by page
 * into historyItems. Row clicks store the chosen order number, goods id and row position in fields
 * that the request methods read afterwards, so each tap must set them before its request starts.
 * Events from other screens set the page to land on and reload everything.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.OrderApi;
import com.garvatix.zuzuxia365.event.AppreciationEvent;
import com.garvatix.zuzuxia365.event.PayEvent;
import com.garvatix.zuzuxia365.event.ReturnEvent;
import com.garvatix.zuzuxia365.event.TextWrapper;
import com.garvatix.zuzuxia365.entity.AliPayEntity;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.OrderEntity;
import com.garvatix.zuzuxia365.entity.OrderFormat;
import com.garvatix.zuzuxia365.entity.OrderHistoryEntity;
import com.garvatix.zuzuxia365.entity.OrderPayEntity;
import com.garvatix.zuzuxia365.entity.RentPriceList;
import com.garvatix.zuzuxia365.util.OffsetItemDecoration;
import com.garvatix.zuzuxia365.util.TopBottomSpacingDecoration;
import com.garvatix.zuzuxia365.util.NetworkUtils;
import com.garvatix.zuzuxia365.util.PaymentManager;
import com.garvatix.zuzuxia365.util.ResultCallback;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.widget.LayoutLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.lsjwzh.widget.recyclerviewpager.TabLayoutSupport;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MyOrderActivity extends EventBusActivity {

    /**
     * Switches between loading, error and content: loading from initLoadView and retries, error
     * when the order request fails, content when it completes.
     */
    @BindView(R.id.layout_load)
    LayoutLoad layoutLoad;

    @BindView(R.id.order_tabs)
    TabLayout tabs;
    @BindView(R.id.order_viewpager)
    RecyclerViewPager viewpager;
    /**
     * One page per tab title; each page hosts a RecyclerView whose adapter is the entry of
     * listAdapters with the same index.
     */
    RecyclerViewPagerAdapter pagerAdapter;
    /**
     * Four titles for rentals (orderType 1) and three for purchases; the history title is always
     * added last, so tabTitles.size() - 1 is how the history page is reached throughout.
     */
    ArrayList<String> tabTitles;
    /**
     * Always four lists in fixed order, whatever orderType: 0 rent_list, 1 buy_list, 2
     * awaiting-signature groups, 3 awaiting-return groups. For purchases, lists 0 and 3 are built
     * but back no tab.
     */
    ArrayList<ArrayList<OrderFormat>> orderLists;
    /**
     * Index-aligned with tabTitles: page 0 the editable order list, page 1 awaiting signature,
     * page 2 awaiting return (rentals only), then history. Rebuilt on every successful load.
     */
    ArrayList<BaseQuickAdapter<OrderFormat, BaseViewHolder>> listAdapters;
    String token;
    /**
     * Index of the visible page, first taken from the "currentIndex" extra. It is restored after
     * each reload, and delete and count changes use it to pick their list.
     */
    int currentPage = 0;
    /**
     * payDialog is opened only from tipDialog's positive button; its renewal-period label is made
     * visible once and filled by the renewal spinner.
     */
    DialogPlus payDialog, shareDialog;
    /**
     * Either "wx" or "ali", set by the pay dialog; requestPay picks the reply parser by it and
     * reportPayResult sends it.
     */
    String payType = "";
    String shareContent = "";
    String shareImage = "";
    String shareTitle = "";
    /**
     * Lets only one renewal payment request run at a time. Set when a pay option is chosen,
     * cleared when the createReletPayment request errors or completes, not when the payment app
     * returns.
     */
    boolean payInProgress = false;
    /**
     * 1 means rentals and any other value purchases; it picks the tab set, the page-0 list, which
     * signature groups are kept, and is sent with every history request.
     */
    int orderType = 1;
    /**
     * Backs the history adapter across reloads: this same list object is cleared rather than
     * replaced, so each rebuilt history adapter points at it.
     */
    ArrayList<OrderFormat> historyItems = new ArrayList<>();
    /**
     * Shared by row handlers and requests: the last tap writes orderSn, goodsId, quantityOp and
     * reletPriceId, and the next request sent reads whatever is there.
     */
    String orderSn;
    String quantityOp;
    long goodsId;
    AlertDialog tipDialog;
    String deviceId;
    /**
     * rent_price_id of the chosen renewal price, or -1 while the spinner placeholder is selected.
     */
    int reletPriceId;
    AlertDialog confirmDialog;
    /**
     * Label inside payDialog that repeats the chosen renewal period.
     */
    TextView reletTimeView;
    /**
     * Count label of the row last tapped with minus or plus; its tag holds that row's
     * "orderSn_goodsId".
     */
    TextView countView;
    /**
     * Adapter position of the row whose count is being changed; changeGoodsNum keeps it to update
     * the model.
     */
    int childPosition = 0;
    /**
     * Count after one minus or plus step; shown and stored in the model only once the server
     * accepts it.
     */
    int goodsCount;
    /**
     * Adapter position of the row whose delete was tapped; deleteOrder keeps that row for its
     * reply.
     */
    int deletePosition;
    /**
     * History row whose write-review button was tapped last; onAppreciationEvent flags that row as
     * reviewed.
     */
    int clickedPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("http", "api_version: " + Build.VERSION.SDK_INT);
        token = ((MyApplication) getApplication()).getToken();
        deviceId = ((MyApplication) getApplication()).getAppDeviceId();
        // Without a "type" extra the screen shows rental orders.
        orderType = getIntent().getIntExtra("type", 1);
        currentPage = getIntent().getIntExtra("currentIndex", 0);
        // The pager adapter must exist before initViewPager hands it to the pager; the pages stay
        // empty until loadOrders replies.
        initPagerAdapter();
        initViewPager();
        initDialogs();
        initPayAndShareDialogs();
        initLoadView();
        loadOrders();
    }

    /**
     * The load view starts in its loading state. A retry refetches only when a network is
     * connected; otherwise it calls showWifiDialog and sends nothing.
     */
    private void initLoadView() {
        layoutLoad.showLoading();
        layoutLoad.setOnRetryListener(new LayoutLoad.OnRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkConnected(MyOrderActivity.this)) {
                    showWifiDialog();
                } else {
                    layoutLoad.showLoading();
                    loadOrders();
                }
            }
        });
    }

    private void initPayAndShareDialogs() {

        // Each pay option dismisses the dialog and records payType; the payInProgress check then
        // keeps a second tap from sending another createReletPayment request while one is running.
        payDialog = DialogPlus.newDialog(this).setContentHolder(
                new ViewHolder(R.layout.activity_my_order_pay_dialog)).setCancelable(true).setGravity(Gravity.BOTTOM).setContentBackgroundResource(android.R.color.transparent).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View item) {
                        switch (item.getId()) {
                            case R.id.pay_wechat:
                                dialog.dismiss();
                                payType = "wx";
                                if (!payInProgress) {
                                    payInProgress = true;
                                    requestPay();
                                }
                                break;
                            case R.id.pay_ali:
                                dialog.dismiss();
                                payType = "ali";
                                if (!payInProgress) {
                                    payInProgress = true;
                                    requestPay();
                                }
                                break;
                        }
                    }
                }).create();
        // Done once here because the label lives in payDialog's own view; the renewal spinner
        // later writes the chosen period into it.
        reletTimeView = payDialog.getHolderView().findViewById(R.id.xuzushijian);
        reletTimeView.setVisibility(View.VISIBLE);
        // Each share button passes the current goodsId and share fields to shareOrder and then
        // dismisses; the link button copies the goods page address for goodsId to the clipboard
        // instead.
        shareDialog = DialogPlus.newDialog(this).setContentHolder(new ViewHolder(R.layout.footer_share)).setCancelable(true).setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.transparent).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View item) {
                        switch (item.getId()) {
                            case R.id.footer_qq:
                                shareOrder(SHARE_MEDIA.QQ, shareTitle, shareContent, goodsId + "", shareImage);
                                dialog.dismiss();
                                break;
                            case R.id.footer_weixin:
                                shareOrder(SHARE_MEDIA.WEIXIN, shareTitle, shareContent, goodsId + "", shareImage);
                                dialog.dismiss();
                                break;
                            case R.id.footer_friends:
                                shareOrder(SHARE_MEDIA.WEIXIN_CIRCLE, shareTitle, shareContent, goodsId + "", shareImage);
                                dialog.dismiss();
                                break;
                            case R.id.footer_sina:
                                shareOrder(SHARE_MEDIA.SINA, shareTitle, shareContent, goodsId + "", shareImage);
                                dialog.dismiss();
                                break;
                            case R.id.footer_qqzone:
                                shareOrder(SHARE_MEDIA.QZONE, shareContent, shareTitle, goodsId + "", shareImage);
                                dialog.dismiss();
                                break;
                            case R.id.footer_url:
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText("http://www" +
                                        ".rental-shop.example/h5/mine/commodity.html?goods_id=" + goodsId);
                                Toast.makeText(MyOrderActivity.this, "复制链接成功", Toast
                                        .LENGTH_SHORT).show();
                                dialog.dismiss();
                                break;
                            case R.id.footer_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
    }


    private void shareOrder(SHARE_MEDIA media, String shareTitle, String shareContent, String
            goodsId, String shareImage) {
        // Shares a web link to the goods page. The thumbnail swaps "/goods/" for "/goods/thumb/"
        // in the image path, e.g. ".../goods/a.jpg" becomes ".../goods/thumb/a.jpg". Only errors
        // are reported, as a long toast with the message.
        UMImage image = new UMImage(this, shareImage.replace("/goods/", "/goods/thumb/"));
        UMWeb web = new UMWeb("http://www.rental-shop.example/h5/mine/commodity.html?goods_id="
                + goodsId);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(shareContent);
        new ShareAction(this).setPlatform(media)
                .withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(MyOrderActivity.this, "失败" + throwable.getMessage(), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        }).share();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    /**
     * Refills tabTitles in place rather than replacing it, because after updateData the pager
     * adapter holds this same list object.
     */
    private void bindOrderData(OrderEntity.OrderWarpList data) {
        if (tabTitles != null) {
            tabTitles.clear();
        } else {
            tabTitles = new ArrayList<>();
        }
        if (orderType == 1) {
            tabTitles.add("租赁订单");
            tabTitles.add("待签收");
            tabTitles.add("待归还");
            tabTitles.add("历史订单");
        } else {
            tabTitles.add("购买订单");
            tabTitles.add("待签收");
            tabTitles.add("历史订单");
        }

        if (orderLists != null) {
            orderLists.clear();
        } else {
            orderLists = new ArrayList<>();
        }
        buildOrderLists(data);
    }

    /**
     * rent_list and buy_list contribute only their first group's orders. Signature groups matching
     * orderType add their orders followed by one header row carrying the group's order number;
     * return groups of any type add a header before every order; empty groups add nothing. E.g. a
     * signature group with two goods gives [goods, goods, header], a return group with two gives
     * [header, goods, header, goods].
     */
    private void buildOrderLists(OrderEntity.OrderWarpList orderWarpList) {
        ArrayList<OrderFormat> rentOrders = new ArrayList<>();
        if (orderWarpList.getRent_list().size() > 0)
            for (OrderEntity.OrderWarpList.OrderWarp.Order order : orderWarpList.getRent_list().get(0).getList()) {
                rentOrders.add(new OrderFormat(order));
            }
        ArrayList<OrderFormat> buyOrders = new ArrayList<>();
        if (orderWarpList.getBuy_list().size() > 0)
            for (OrderEntity.OrderWarpList.OrderWarp.Order order : orderWarpList.getBuy_list().get(0).getList()) {
                buyOrders.add(new OrderFormat(order));
            }
        ArrayList<OrderFormat> signOrders = new ArrayList<>();
        for (OrderEntity.OrderWarpList.OrderWarp orderWarp : orderWarpList.getSign_list()) {
            if (orderWarp.getOrder_type() == orderType) {
                if (orderWarp.getList().size() != 0) {
                    for (OrderEntity.OrderWarpList.OrderWarp.Order order : orderWarp.getList()) {
                        signOrders.add(new OrderFormat(order));
                    }
                    // Placed after its orders, the header sits below them in the list and carries
                    // that group's confirm and logistics buttons.
                    signOrders.add(new OrderFormat(true, orderWarp.getOrder_type() == 1 ? "已租赁" : "已购买", orderWarp.getOrder_type(), orderWarp.getOrder_sn()));
                }
            }
        }
        ArrayList<OrderFormat> backOrders = new ArrayList<>();
        for (OrderEntity.OrderWarpList.OrderWarp orderWarp : orderWarpList.getBack_list()) {
            if (orderWarp.getList().size() != 0) {
                for (OrderEntity.OrderWarpList.OrderWarp.Order order : orderWarp.getList()) {
                    backOrders.add(new OrderFormat(true, orderWarp.getOrder_type() == 1 ? "已租赁" : "已购买", orderWarp.getOrder_type(), orderWarp.getOrder_sn()));
                    backOrders.add(new OrderFormat(order));
                }
            }
        }
        orderLists.add(rentOrders);
        orderLists.add(buyOrders);
        orderLists.add(signOrders);
        orderLists.add(backOrders);
    }


    /**
     * Opens goods detail with needFinish set; the buy button on the return tab opens the same
     * screen without that extra.
     */
    private void openGoodsDetail(long goodsID) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("needFinish", true);
        intent.putExtra("goodsID", goodsID);
        startActivity(intent);
    }

    /* 为每个标签页创建列表适配器
     *
     */
    private void buildOrderAdapters() {
        // Must run after buildOrderLists, since each adapter wraps one of the lists just built. It
        // adds exactly tabTitles.size() adapters in tab order: four for rentals, three for
        // purchases.
        if (listAdapters != null) {
            listAdapters.clear();
        } else {
            listAdapters = new ArrayList<>();
        }
        if (orderType == 1) {
            // Rental page 0 over rent_list: the price line shows rent per period. Delete and the
            // count label carry "orderSn_goodsId", and minus and plus carry the count label itself
            // so changeQuantity can read it.
            BaseQuickAdapter<OrderFormat, BaseViewHolder> zulinAdapter = new
                    BaseQuickAdapter<OrderFormat, BaseViewHolder>(R.layout.activity_my_order_zulin, orderLists.get(0)) {
                @Override
                protected void convert(BaseViewHolder holder, OrderFormat item) {
                    bindRentItem(holder, item);
                }

                protected void bindRentItem(BaseViewHolder holder, OrderFormat item) {
                    holder.setText(R.id.item_pinpai, item.t.getBrand_ename())
                            .setText(R.id.item_miaoshu, item.t.getGoods_name())
                            .setText(R.id.item_yanse, item.t.getGoods_color())
                            .setText(R.id.item_zhi, item.t.getGoods_num() + "")
                            .setText(R.id.item_qi, "租期：" + item.t.getRent_price() + "元/" + item.t
                                    .getRent_day() + "天")
                            .addOnClickListener(R.id.item_del)
                            .addOnClickListener(R.id.item_jian)
                            .addOnClickListener(R.id.item_jia)
                            .addOnClickListener(R.id.zulin_iv)
                            .setTag(R.id.item_del, item.t.getOrder_sn() +
                                    "_" + item.t.getGoods_id())
                            .setTag(R.id.item_zhi, item.t.getOrder_sn() +
                                    "_" + item.t.getGoods_id())
                            .setTag(R.id.item_jian, holder.getView(R.id.item_zhi))
                            .setTag(R.id.item_jia, holder.getView(R.id.item_zhi));
                    imageLoader.loadImage(mContext, imageOptions.url(item.t
                            .getGoods_img())
                            .imageView(holder.getView(R.id.zulin_iv))
                            .build());
                }
            };
            // Delete and image are told apart by id; any other wired child is minus or plus, which
            // both go to changeQuantity.
            zulinAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                    if (v.getId() == R.id.item_del) {
                        deleteItem(((String) v.getTag()).split("_"), position);
                    } else if (v.getId() == R.id.zulin_iv) {
                        openGoodsDetail(((OrderFormat) adapter.getItem(position)).t
                                .getGoods_id());
                    } else {
                        changeQuantity(v, position);
                    }
                }
            });
            listAdapters.add(zulinAdapter);
        } else {
            // Purchase page 0 over buy_list: same layout and wiring as the rental branch, but the
            // price line shows the goods price.
            BaseQuickAdapter<OrderFormat, BaseViewHolder> zulinAdapter = new
                    BaseQuickAdapter<OrderFormat, BaseViewHolder>(R.layout.activity_my_order_zulin, orderLists.get(1)) {
                @Override
                protected void convert(BaseViewHolder holder, OrderFormat item) {
                    bindRentItem(holder, item);
                }

                protected void bindRentItem(BaseViewHolder holder, OrderFormat item) {
                    holder.setText(R.id.item_pinpai, item.t.getBrand_ename())
                            .setText(R.id.item_miaoshu, item.t.getGoods_name())
                            .setText(R.id.item_yanse, item.t.getGoods_color())
                            .setText(R.id.item_zhi, item.t.getGoods_num() + "")
                            .setText(R.id.item_qi, "￥ " + item.t
                                    .getGoods_price())
                            .addOnClickListener(R.id.item_del)
                            .addOnClickListener(R.id.item_jian)
                            .addOnClickListener(R.id.item_jia)
                            .addOnClickListener(R.id.zulin_iv)
                            .setTag(R.id.item_del, item.t.getOrder_sn() +
                                    "_" + item.t.getGoods_id())
                            .setTag(R.id.item_zhi, item.t.getOrder_sn() +
                                    "_" + item.t.getGoods_id())
                            .setTag(R.id.item_jian, holder.getView(R.id.item_zhi))
                            .setTag(R.id.item_jia, holder.getView(R.id.item_zhi));
                    imageLoader.loadImage(mContext, imageOptions.url(item.t
                            .getGoods_img())
                            .imageView(holder.getView(R.id.zulin_iv))
                            .build());
                }
            };
            zulinAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                    if (v.getId() == R.id.item_del) {
                        deleteItem(((String) v.getTag()).split("_"), position);
                    } else if (v.getId() == R.id.zulin_iv) {
                        openGoodsDetail(((OrderFormat) adapter.getItem(position)).t
                                .getGoods_id());
                    } else {
                        changeQuantity(v, position);
                    }
                }
            });
            listAdapters.add(zulinAdapter);
        }

        // Awaiting-signature page: goods rows show rent and deposit for type 1 orders or the goods
        // price otherwise; header rows show the status text and wire the confirm and logistics
        // buttons.
        BaseSectionQuickAdapter<OrderFormat, BaseViewHolder> daishouAdapter = new
                BaseSectionQuickAdapter<OrderFormat, BaseViewHolder>(R.layout.activity_my_order_daishou,
                R.layout.activity_my_order_daishou_section, orderLists.get(2)) {
            @Override
            protected void convert(BaseViewHolder holder, OrderFormat item) {
                bindDaishouItem(holder, item);
            }

            @Override
            protected void convertHead(BaseViewHolder holder, OrderFormat item) {
                bindSectionHead(holder, item);
            }

            protected void bindSectionHead(BaseViewHolder holder, OrderFormat item) {
                holder.setText(R.id.daishou_type, "订单状态：" + item.header);
                holder.addOnClickListener(R.id.daishou_queren);
                holder.addOnClickListener(R.id.daishou_wuliu);
            }

            protected void bindDaishouItem(BaseViewHolder holder, OrderFormat item) {
                // Only goods rows get an itemView tag; header rows use their own view type and
                // never get one, so a click on a header falls back to the row's order_sn.
                holder.itemView.setTag(item.t.getOrder_sn());
                holder.setText(R.id.daishou_pinpai, item.t.getBrand_ename())
                        .setText(R.id.daishou_miaoshu, item.t.getGoods_name())
                        .setText(R.id.daishou_yanse, item.t.getGoods_color())
                        .setText(R.id.daishou_zujin_sum, "x" + item.t.getGoods_num())
                        .setText(R.id.daishou_sum, "x" + item.t.getGoods_num())
                        .setText(R.id.daishou_zujin, "租金：￥" + item.t
                                .getRent_price())
                        .setText(R.id.daishou_qi, item.t.getType() == 1 ? "押金：￥" + item.t
                                .getPledge_price() : "￥" + item.t.getGoods_price())
                        .setGone(R.id.daishou_zujin_layout, item.t.getType() == 1);

                imageLoader.loadImage(mContext, imageOptions.url(item.t
                        .getGoods_img()).imageView(holder.getView(R.id.daishou_iv))
                        .build());
                holder.addOnClickListener(R.id.daishou_iv);
            }
        };
        daishouAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View v, final int position) {
                // orderSn is set on every child click, so the confirm dialog's later
                // confirmReceipt acts on the group tapped here; on header rows order_sn is the
                // group's order number.
                orderSn = ((OrderFormat) adapter.getData().get(position)).order_sn;
                switch (v.getId()) {
                    case R.id.daishou_iv:
                        openGoodsDetail(((OrderFormat) adapter.getItem(position)).t
                                .getGoods_id());
                        break;
                    case R.id.daishou_wuliu:
                        Intent wuliuIntent = new Intent(MyOrderActivity.this, MyOrderWuliuActivity.class);
                        wuliuIntent.putExtra("orderSn", orderSn);
                        wuliuIntent.putExtra("orderSn", orderSn);
                        startActivity(wuliuIntent);
                        break;
                    case R.id.daishou_queren:
                        // Receipt is confirmed only from the dialog's positive button; the
                        // negative button does nothing.
                        confirmDialog.show();
                        break;
                }
            }
        });
        daishouAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String sn = (String) view.getTag();
                if (TextUtils.isEmpty(sn)) {
                    sn = ((OrderFormat) adapter.getData().get(position)).order_sn;
                }
                Intent intent = new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
                intent.putExtra("orderSn", sn);
                startActivity(intent);
            }
        });
        listAdapters.add(daishouAdapter);

        if (orderType == 1) {
            // Awaiting-return page, rentals only. Its header binding is empty, so each order's
            // header row only separates it from the one before.
            BaseSectionQuickAdapter<OrderFormat, BaseViewHolder> guihuanAdapter = new
                    BaseSectionQuickAdapter<OrderFormat, BaseViewHolder>(R.layout.activity_my_order_guihuan,
                    R.layout.activity_my_order_guihuan_section, orderLists.get(3)) {
                @Override
                protected void convert(BaseViewHolder holder, OrderFormat item) {
                    bindGuihuanItem(holder, item);
                }

                @Override
                protected void convertHead(BaseViewHolder holder, OrderFormat item) {
                    bindGuihuanHead(holder, item);
                }

                protected void bindGuihuanHead(BaseViewHolder holder, OrderFormat item) {

                }

                protected void bindGuihuanItem(BaseViewHolder holder, OrderFormat item) {
                    holder.setText(R.id.guihuan_pinpai, item.t.getBrand_ename())
                            .setText(R.id.guihuan_miaoshu, item.t.getGoods_name
                                    ())
                            .setText(R.id.guihuan_yanse, item.t.getGoods_color
                                    ())
                            .setText(R.id.guihuan_shengyu, item.t
                                    .getGive_back_day())
                            .setText(R.id.order_sn, item.t
                                    .getOrder_sn());
                    // Expired takes precedence over renewed: an order that is both gets the
                    // overdue badge, and an order that is neither gets false for the badge.
                    if (item.t.is_expire()) {
                        holder.setGone(R.id.guihuan_relet, true);
                        holder.setImageResource(R.id.guihuan_relet, R.mipmap
                                .order_overdue);
                    } else if (item.t.is_relet()) {
                        holder.setGone(R.id.guihuan_relet, true);
                        holder.setImageResource(R.id.guihuan_relet, R.mipmap
                                .order_relet);
                    } else {
                        holder.setGone(R.id.guihuan_relet, false);
                    }
                    // The renewal picker is set up only when the order has a renewal price list
                    // and is_overdue is true; for other rows no spinner tag, listener or adapter
                    // is set here.
                    holder.setGone(R.id.guihuan_relet_layout, item.t.getRelet_price_list() != null && item.t
                            .is_overdue());

                    if (item.t.getRelet_price_list() != null && item.t
                            .is_overdue()) {
                        // The listener reads order and goods ids back from this tag, split on "_",
                        // e.g. "A100_42" gives orderSn "A100" and goodsId 42.
                        holder.setTag(R.id.guihuan_spinner, item.t
                                .getOrder_sn() + "_" + item.t
                                .getGoods_id());
                        ((Spinner) holder.getView(R.id.guihuan_spinner))
                                .setOnItemSelectedListener(new AdapterView
                                        .OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int
                                            position, long id) {
                                        // This can also run for the placeholder at position 0,
                                        // e.g. when the adapter is set; then it still overwrites
                                        // orderSn and goodsId with this row's values and sets
                                        // reletPriceId to -1, but opens nothing.
                                        String[] tags = ((String) parent.getTag()).split("_");
                                        orderSn = tags[0];
                                        goodsId = Long.valueOf(tags[1]);
                                        reletPriceId = (int) id;
                                        // A real price copies its label into payDialog and opens
                                        // tipDialog, whose OK opens payDialog; the ids stored
                                        // above stay in the fields for requestPay.
                                        if (reletPriceId != -1) {
                                            reletTimeView.setText((String) view.getTag());
                                            tipDialog.setMessage("您选择" + view.getTag() + "。亲，只有一次续租机会哦，请谨慎选择时间。");
                                            tipDialog.show();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        Log.d("gw", "onNothingSelected: ");
                                    }
                                });
                        ((Spinner) holder.getView(R.id.guihuan_spinner)).setAdapter(new
                                RentPriceSpinnerAdapter((LinearLayout) holder.getView(R.id.guihuan_relet_layout),
                                item.t.getRelet_price_list()));
                    }

                    imageLoader.loadImage(mContext, imageOptions.url(item.t
                            .getGoods_img()).imageView(holder.getView(R.id.guihuan_iv))
                            .build());
                    holder.addOnClickListener(R.id.guihuan_iv);
                    // An order whose return was already requested gets a disabled, relabelled
                    // button, and its click listener is wired only for orders not yet returned.
                    if (item.t.is_give_back()) {
                        holder.getView(R.id.guihuan_huan).setEnabled(false);
                        holder.setText(R.id.guihuan_huan, "已申请");
                    } else {
                        holder.getView(R.id.guihuan_huan).setEnabled(true);
                        holder.setText(R.id.guihuan_huan, "申请还表");
                        holder.addOnClickListener(R.id.guihuan_huan);
                    }

                    holder.addOnClickListener(R.id.guihuan_mai);
                }
            };
            // Return opens the return form with this row's order and goods; buy opens goods detail
            // without needFinish; the image opens it with needFinish.
            guihuanAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                    switch (v.getId()) {
                        case R.id.guihuan_huan:
                            Intent returnIntent = new Intent(MyOrderActivity.this,
                                    MyOrderReturnActivity.class);
                            returnIntent.putExtra("orderSn", ((OrderFormat) adapter.getItem(position)).t.getOrder_sn());
                            returnIntent.putExtra("goodsId", ((OrderFormat) adapter.getItem(position)).t.getGoods_id());
                            startActivity(returnIntent);
                            break;
                        case R.id.guihuan_mai:
                            Intent intent = new Intent(MyOrderActivity.this,
                                    GoodsDetailActivity.class);
                            intent.putExtra("goodsID", ((OrderFormat) adapter.getItem(position)).t.getGoods_id());
                            startActivity(intent);
                            break;
                        case R.id.guihuan_iv:
                            openGoodsDetail(((OrderFormat) adapter.getItem(position)).t.getGoods_id());
                            break;
                    }
                }
            });
            listAdapters.add(guihuanAdapter);
        }

        // History page over historyItems, reusing the signature layouts; each goods row is
        // followed by its own header row, which carries a review button in place of confirm and
        // logistics.
        BaseSectionQuickAdapter<OrderFormat, BaseViewHolder> historyAdapter = new
                BaseSectionQuickAdapter<OrderFormat, BaseViewHolder>(R.layout.activity_my_order_daishou,
                R.layout.activity_my_order_daishou_section, historyItems) {
            @Override
            protected void convert(BaseViewHolder holder, OrderFormat item) {
                bindItemRow(holder, item);
            }

            @Override
            protected void convertHead(BaseViewHolder holder, OrderFormat item) {
                bindHeadRow(holder, item);
            }

            protected void bindHeadRow(BaseViewHolder holder, OrderFormat item) {
                // Hides the status text and the confirm button; the logistics button is relabelled
                // view-review or write-review by isComment and pinned to the right.
                holder.setGone(R.id.daishou_type, false);
                ((SuperTextView) holder.getView(R.id.daishou_wuliu)).setCenterString(item
                        .isComment ? getString(R.string.chakanpingjia) : getString
                        (R.string.woyaopingjia));
                ((RelativeLayout.LayoutParams) holder.getView(R.id.daishou_wuliu)
                        .getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.setGone(R.id.daishou_queren, false);
                holder.addOnClickListener(R.id.daishou_wuliu);
            }

            protected void bindItemRow(BaseViewHolder holder, OrderFormat item) {
                holder.setText(R.id.daishou_pinpai, item.t.getBrand_ename())
                        .setText(R.id.daishou_miaoshu, item.t.getGoods_name())
                        .setText(R.id.daishou_yanse, item.t.getGoods_color())
                        .setText(R.id.daishou_zujin_sum, "x" + item.t.getGoods_num())
                        .setText(R.id.daishou_sum, "x" + item.t.getGoods_num())
                        .setText(R.id.daishou_zujin, "租金：￥" + item.t
                                .getRent_price())
                        .setText(R.id.daishou_qi, item.t.getType() == 1 ? "押金：￥" + item.t
                                .getPledge_price() : "￥" + item.t.getGoods_price())
                        .setGone(R.id.daishou_zujin_layout, item.t.getType() == 1);

                imageLoader.loadImage(mContext, imageOptions.url(item.t
                        .getGoods_img()).imageView(holder.getView(R.id.daishou_iv))
                        .build());
                holder.addOnClickListener(R.id.daishou_iv);
                // History goods rows also show their order number.
                holder.setVisible(R.id.order_sn_layout, true).setText(R.id.order_sn, item
                        .t.getOrder_sn());
            }
        };
        historyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                switch (v.getId()) {
                    case R.id.daishou_iv:
                        openGoodsDetail(((OrderFormat) adapter.getItem(position)).t.getGoods_id());
                        break;
                    case R.id.daishou_wuliu:
                        // Reviewed rows open the comment list with goodsId -1. Others remember the
                        // row in clickedPosition before opening the review form, so the later
                        // AppreciationEvent can flag that row.
                        if (((OrderFormat) adapter.getItem(position)).isComment) {
                            Intent commentIntent = new Intent(MyOrderActivity.this, CommentListActivity.class);
                            commentIntent.putExtra("goodsId", -1L);
                            startActivity(commentIntent);
                        } else {
                            clickedPosition = position;
                            openAppreciation(((OrderFormat) adapter.getItem(position)).order_sn, ((OrderFormat) adapter
                                    .getItem(position)).goodsId);
                        }
                        break;
                }
            }
        });
        listAdapters.add(historyAdapter);
        // Each scroll to the end asks for the next page; loadHistoryOrders steps pageNo back if
        // that page fails, so the same page is asked for again.
        listAdapters.get(listAdapters.size() - 1).setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo++;
                loadHistoryOrders();
            }
        }, null);
    }

    /**
     * Passes the order number and goods id of one history header to the review form.
     */
    private void openAppreciation(String orderSn, long goodsId) {
        Intent appreciationIntent = new Intent(MyOrderActivity.this, AppreciationActivity.class);
        appreciationIntent.putExtra("orderSn", orderSn);
        appreciationIntent.putExtra("goodsId", goodsId);
        startActivity(appreciationIntent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppreciationEvent(AppreciationEvent event) {
        // Marks the history row in clickedPosition as reviewed and redraws it, so its button
        // switches to view-review; only the latest write-review tap is remembered.
        listAdapters.get(tabTitles.size() - 1).getItem(clickedPosition).isComment = true;
        listAdapters.get(tabTitles.size() - 1).notifyItemChanged(clickedPosition);
    }

    /**
     * Handles the page-0 order button; bindTabPage wires that button's click only while page 0 has
     * rows.
     */
    private void initPagerAdapter() {
        pagerAdapter = new RecyclerViewPagerAdapter();
        pagerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                switch (v.getId()) {
                    case R.id.order_btn:
                        // Clicks come only from page 0, where the button is wired when its list
                        // has rows. The size check still covers an empty list. Page 0 shows
                        // rent_list (index 0) for orderType 1 and buy_list (index 1) otherwise.
                        position = orderType - 1;
                        if (orderLists.get(position).size() >= 1) {
                            // Sends the whole page-0 list and its first row's order number; "rent"
                            // is true only when the list is rent_list.
                            Intent payIntent = new Intent(MyOrderActivity.this, MyOrderDealActivity.class);
                            payIntent.putExtra("rent", position == 0);
                            payIntent.putExtra("orders", orderLists.get(position));
                            // Clears relet_day on the first order of the shared list, the same
                            // object the page-0 adapter shows.
                            orderLists.get(position).get(0).t
                                    .setRelet_day(null);
                            payIntent.putExtra("orderSn", orderLists.get(position).get(0).t
                                    .getOrder_sn());
                            startActivity(payIntent);
                        }
                        break;
                }
            }
        });
    }

    private void initViewPager() {
        // Horizontal pages; every page change stores the new index in currentPage, which deletes,
        // count changes and reloads read.
        viewpager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager
                .HORIZONTAL, false));
        viewpager.setAdapter(pagerAdapter);
        viewpager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                currentPage = newPosition;
            }
        });
    }

    private void initDialogs() {
        // confirmDialog confirms receipt for whatever orderSn was set last. tipDialog warns that
        // only one renewal is allowed; its message is filled for each choice and its OK opens
        // payDialog.
        confirmDialog = new AlertDialog.Builder(this).setMessage("要确认收货吗？").setPositiveButton
                ("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmReceipt();
            }
        }).setNegativeButton("暂不", null).create();

        tipDialog = new AlertDialog.Builder(this).setTitle
                ("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                payDialog.show();
            }
        }).setNegativeButton("取消", null).create();
    }

    private void setupTabs() {
        // Relinks the tab strip to the pager, taking titles from pagerAdapter.getPageTitle; called
        // after every successful load.
        TabLayoutSupport.setupWithViewPager(tabs, viewpager, pagerAdapter);
    }

    /**
     * On code 0 rebuilds titles, lists and adapters, resets history, relinks tabs, requests
     * history page 1 and scrolls back to currentPage. On another code only a toast shows and the
     * old pages stay. The load view shows the error state on failure and content on completion,
     * even when the code was not 0.
     */
    public void loadOrders() {
        disposables.add(apiFactory.create(OrderApi.class).getOrders(token)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith
                        (new ResourceSubscriber() {

                            @Override
                            public void onNext(Object o) {
                                handleOrders((OrderEntity) o);
                            }

                            void handleOrders(OrderEntity response) {
                                if (response.getCode() == 0) {
                                    bindOrderData(response.getData());
                                    // History starts again from page 1 on an empty list, so the
                                    // rebuilt history adapter asks for no next page before it.
                                    pageNo = 1;
                                    historyItems.clear();
                                    buildOrderAdapters();
                                    // setNewData inside updateData rebinds every page, attaching
                                    // the newly built list adapters.
                                    pagerAdapter.updateData(tabTitles, listAdapters);
                                    setupTabs();
                                    loadHistoryOrders();
                                    // Page 0 is where the pager already is, so only a later tab
                                    // needs the scroll.
                                    if (currentPage > 0) {
                                        viewpager.scrollToPosition(currentPage);
                                    }
                                } else {
                                    Toast.makeText(MyOrderActivity.this, response.getMsg(), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                t.printStackTrace();
                                layoutLoad.showError();
                            }

                            @Override
                            public void onComplete() {
                                layoutLoad.showContent();
                            }
                        }));
    }

    public void changeGoodsNum() {
        // The row this request changes, kept for its reply: a tap on another row, or a tab
        // switch, moves the fields on before it comes.
        final TextView view = countView;
        final int row = childPosition;
        final int count = goodsCount;
        final int page = currentPage;
        // Sends "inc" or "dec" for the stored order and goods. On code 0 the label and the row's
        // model take the new count; on another code only a toast shows and the label keeps its old
        // number. Errors are only logged.
        apiFactory.create(OrderApi.class).editOrder(token, orderSn, quantityOp, goodsId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onSubscribe(Subscription s) {
                // Asks for every item the call emits, with no back-pressure limit.
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Object o) {
                handleResult((BaseEntity) o);
            }

            void handleResult(BaseEntity response) {
                if (response.getCode() == 0) {
                    view.setText(count + "");
                    listAdapters.get(page).getItem(row).t.setGoods_num(count);
                } else {
                    Toast.makeText(MyOrderActivity.this, response.getMsg(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void deleteOrder() {
        // The row this request deletes, kept for its reply: a tap on another row, or a tab
        // switch, moves the fields on before it comes.
        final int page = currentPage;
        final OrderFormat row = listAdapters.get(page).getItem(deletePosition);
        // Errors are only logged and the row stays in the list.
        apiFactory.create(OrderApi.class).deleteOrder(token, orderSn, goodsId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Object o) {
                handleResult((BaseEntity) o);
            }

            void handleResult(BaseEntity response) {
                if (response.getCode() == 0) {
                    // The row is looked up again, as an earlier delete may have moved it. Once the
                    // page has no rows left, its order button is hidden.
                    listAdapters.get(page).remove(listAdapters.get(page).getData().indexOf(row));
                    if (listAdapters.get(page).getData().size() == 0) {
                        pagerAdapter.hideOrderButton(page);
                    }
                } else {
                    Toast.makeText(MyOrderActivity.this, response.getMsg(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void confirmReceipt() {
        // On success, pageNo and currentPage are reset so the reload lands on the history tab with
        // history from its first page; other codes show the message only.
        apiFactory.create(OrderApi.class).confirmReceiving(token, orderSn)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Subscriber() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Object o) {
                handleResult((BaseEntity) o);
            }

            void handleResult(BaseEntity response) {
                if (response.getCode() == 0) {
                    pageNo = 1;
                    currentPage = tabTitles.size() - 1;
                    reloadOrders();
                } else {
                    Toast.makeText(MyOrderActivity.this, response.getMsg(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the page lists and adapters before the base class's own teardown.
        if (orderLists != null) {
            orderLists.clear();
            orderLists = null;
        }
        if (listAdapters != null) {
            listAdapters.clear();
            listAdapters = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(TextWrapper event) {
        // The detail screen confirmed receipt: as after confirmReceipt, history reloads from its
        // first page on the history tab.
        pageNo = 1;
        currentPage = tabTitles.size() - 1;
        reloadOrders();
    }


    /**
     * Reads the displayed count, steps it by one and sends it only while it stays above zero: a
     * label of 1 with minus gives 0, so nothing is sent and 1 stays; a label of 3 with plus sends
     * "inc" and shows 4 once accepted.
     */
    private void changeQuantity(View v, int position) {
        countView = (TextView) v.getTag();
        childPosition = position;
        // The count label's tag splits into order number and goods id; tags[1] must parse as a
        // long.
        String[] tags = ((String) countView.getTag()).split("_");
        orderSn = tags[0];
        goodsId = Long.valueOf(tags[1]);
        goodsCount = Integer.valueOf(countView.getText().toString());
        switch (v.getId()) {
            case R.id.item_jian:
                quantityOp = "dec";
                goodsCount--;
                break;
            case R.id.item_jia:
                quantityOp = "inc";
                goodsCount++;
                break;
        }
        if (goodsCount > 0) {
            changeGoodsNum();
        }
    }

    /**
     * Stores order number, goods id and row for deleteOrder, which reads them as it starts.
     */
    private void deleteItem(String[] tags, int position) {
        orderSn = tags[0];
        goodsId = Long.valueOf(tags[1]);
        deletePosition = position;
        deleteOrder();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        // After a payment elsewhere, reloads and lands on page 1, the awaiting-signature tab.
        currentPage = 1;
        reloadOrders();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReturnEvent(ReturnEvent event) {
        // After a return request, reloads and lands on page 2: the awaiting-return tab for
        // rentals, the history tab for purchases.
        currentPage = 2;
        reloadOrders();
    }


    /**
     * Callers set currentPage, and pageNo where history should restart, before calling, so the
     * reload lands on the intended tab.
     */
    private void reloadOrders() {
        loadOrders();
    }

    private void requestPay() {
        // Requests a renewal payment for the order, goods and price chosen last, and hands the
        // reply to PaymentManager. The body is read as raw text so it can be parsed as either
        // OrderPayEntity for "wx" or AliPayEntity for "ali".
        apiFactory.create(OrderApi.class).createReletPayment(token, payType,
                orderSn, goodsId, deviceId, reletPriceId)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Subscriber() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Object o) {
                handleResponse((ResponseBody) o);
            }

            void handleResponse(ResponseBody responseBody) {
                String infos = null;
                try {
                    infos = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unreadable body ends here without a message; payInProgress is still
                    // cleared when the request ends.
                    return;
                }
                // Any "[]" anywhere in the text, such as an empty data array, is treated as a bad
                // reply.
                if (infos.contains("[]")) {
                    Toast.makeText(MyOrderActivity.this, "信息异常!!!", Toast.LENGTH_SHORT).show();
                } else {
                    if ("wx".equals(payType)) {
                        OrderPayEntity paymentEntity = new Gson().fromJson(infos, OrderPayEntity
                                .class);
                        // Read before the code check so reportPayResult can send it; for Alipay
                        // the number is cut from the encoded order string by parseTradeNo instead.
                        tradeNo = paymentEntity.getData().getOut_trade_no();
                        if (paymentEntity.getCode() == 0) {
                            PaymentManager.getInstance().executePayment(MyOrderActivity.this,
                                    paymentEntity.getData(), new ResultCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            // On success a non-cancelable dialog shows the result
                                            // and its OK reloads the orders; the payment query
                                            // goes out at once, not after OK.
                                            AlertDialog alertDialog = new AlertDialog.Builder
                                                    (MyOrderActivity.this).setTitle
                                                    ("提示").setMessage(result).setCancelable(false)
                                                    .setPositiveButton("确定", new DialogInterface
                                                            .OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface
                                                                                    dialogInterface, int i) {
                                                            reloadOrders();
                                                        }
                                                    }).create();
                                            alertDialog.setCanceledOnTouchOutside(false);
                                            alertDialog.show();
                                            reportPayResult();
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            Toast.makeText(MyOrderActivity.this, error, Toast
                                                    .LENGTH_LONG).show();
                                        }
                                    });
                        } else {
                            Toast.makeText(MyOrderActivity.this, paymentEntity.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AliPayEntity aliPayEntity = new Gson().fromJson(infos, AliPayEntity.class);
                        parseTradeNo(aliPayEntity.getData());
                        if (aliPayEntity.getCode() == 0) {
                            PaymentManager.getInstance().executePayment(MyOrderActivity.this,
                                    aliPayEntity.getData(), new ResultCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            AlertDialog alertDialog = new AlertDialog.Builder
                                                    (MyOrderActivity.this).setTitle
                                                    ("提示").setMessage(result).setCancelable(false)
                                                    .setPositiveButton("确定", new DialogInterface
                                                            .OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface
                                                                                    dialogInterface, int i) {
                                                            reloadOrders();
                                                        }
                                                    }).create();
                                            alertDialog.setCanceledOnTouchOutside(false);
                                            alertDialog.show();
                                            reportPayResult();
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            Toast.makeText(MyOrderActivity.this, error, Toast
                                                    .LENGTH_LONG).show();
                                        }
                                    });
                        } else {
                            Toast.makeText(MyOrderActivity.this, aliPayEntity.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                // Cleared on error and on completion, that is after the server reply has been
                // handled, whether or not the payment app has finished.
                payInProgress = false;
            }

            @Override
            public void onComplete() {
                payInProgress = false;
            }
        });
    }

    /**
     * Trade number of the latest payment request; reportPayResult sends it.
     */
    private String tradeNo;

    /**
     * Takes the text between the out_trade_no marker, which ends with the value's opening quote
     * (%22), and the next "%22%2C%22". When the marker is absent, tradeNo becomes empty and the
     * later query sends that.
     */
    private void parseTradeNo(String data) {
        if (data.contains("out_trade_no%22%3A%22")) {
            // E.g. for "...out_trade_no%22%3A%22T123%22%2C%22...", start lands just past the
            // marker and end at the following "%22%2C%22", giving "T123".
            int start = data.indexOf("out_trade_no%22%3A%22") + "out_trade_no%22%3A%22".length();
            int end = data.indexOf("%22%2C%22", start);
            tradeNo = data.substring(start, end);
        } else {
            tradeNo = "";
        }
    }

    /**
     * Asks the server to look up the payment for payType and tradeNo; the reply body is ignored
     * and errors are only logged.
     */
    private void reportPayResult() {
        apiFactory.create(OrderApi.class).queryPayment(token, payType, tradeNo)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Subscriber() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Object o) {
                handleReport((BaseEntity) o);
            }

            void handleReport(BaseEntity response) {
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //load histories
    int pageSize = 10;
    /**
     * 1-based history page last requested; load-more increments it before requesting, and a
     * failure steps it back.
     */
    int pageNo = 1;

    /**
     * Fetches one page of history groups and appends them. The size check counts order groups, not
     * rows, and each goods in a group adds two rows. Fewer than pageSize groups ends loading,
     * passing true to loadMoreEnd below five: 3 gives loadMoreEnd(true), 7 gives
     * loadMoreEnd(false), 10 gives loadMoreComplete so the next scroll asks for another page.
     */
    public void loadHistoryOrders() {
        disposables.add(apiFactory.create(OrderApi.class).getOrderHistory(token,
                pageNo, pageSize, orderType)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber() {

                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleHistory((OrderHistoryEntity) o);
                    }

                    void handleHistory(OrderHistoryEntity response) {
                        if (response.getCode() == 0) {
                            ArrayList<OrderEntity.OrderWarpList.OrderWarp> histories = response.getData().getData();
                            appendHistory(histories);
                            // appendHistory edits historyItems directly, so the adapter is told to
                            // redraw everything.
                            listAdapters.get(tabTitles.size() - 1).notifyDataSetChanged();
                            if (response.getData().getData().size() < pageSize) {
                                listAdapters.get(tabTitles.size() - 1).loadMoreEnd(response.getData()
                                        .getData().size() < 5);
                            } else {
                                listAdapters.get(tabTitles.size() - 1).loadMoreComplete();
                            }
                        } else {
                            Toast.makeText(MyOrderActivity.this, response.getMsg(), Toast.LENGTH_SHORT)
                                    .show();
                            // A failed later page is asked for again on retry.
                            if (pageNo > 1) pageNo--;
                            listAdapters.get(tabTitles.size() - 1).loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        // Network failures step the page back just like a bad reply code.
                        if (pageNo > 1) pageNo--;
                        listAdapters.get(tabTitles.size() - 1).loadMoreFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Page 1 replaces the history; later pages append. Each goods adds its row and then its own
     * header with the group's type label, order number, goods id and review flag, e.g. a group
     * with two goods adds [goods, header, goods, header].
     */
    private void appendHistory(ArrayList<OrderEntity.OrderWarpList.OrderWarp> histories) {
        if (pageNo == 1) {
            historyItems.clear();
        }
        for (OrderEntity.OrderWarpList.OrderWarp orderWarp : histories) {
            if (orderWarp.getList().size() != 0) {
                for (OrderEntity.OrderWarpList.OrderWarp.Order order : orderWarp.getList()) {
                    OrderFormat orderFormat = new OrderFormat(order);
                    historyItems.add(orderFormat);
                    OrderFormat orderFormatHead = new
                            OrderFormat(true, orderWarp.getOrder_type() == 1 ? "已租赁" : "已购买", orderWarp.getOrder_type(), orderWarp.getOrder_sn(), order.getGoods_id(), order.is_comment());
                    historyItems.add(orderFormatHead);
                }
            }
        }
    }


    /**
     * Pager adapter whose data is the tab titles: each title becomes a page, and binding a page
     * installs the list adapter with the same index into that page's RecyclerView. It also serves
     * titles to TabLayoutSupport and keeps the page-0 order buttons so the activity can hide one.
     */
    public static class RecyclerViewPagerAdapter extends BaseQuickAdapter<String, BaseViewHolder>
            implements TabLayoutSupport.ViewPagerTabLayoutAdapter {

        ArrayList<String> titles = new ArrayList<>();
        ArrayList<BaseQuickAdapter<OrderFormat, BaseViewHolder>> pageAdapters = new ArrayList<>();
        /**
         * Page-0 order buttons, each distinct view added once in bind order; hideOrderButton
         * indexes it by page number.
         */
        List<View> orderButtons = new ArrayList<>();

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            bindTabPage(helper, item);
        }

        public RecyclerViewPagerAdapter() {
            super(R.layout.activity_my_order_item);
        }

        /**
         * Keeps the activity's own title and adapter lists, not copies, so refilling tabTitles in
         * place is seen here too.
         */
        public void updateData(ArrayList<String> titles, ArrayList<BaseQuickAdapter<OrderFormat, BaseViewHolder>>
                listAdapters) {
            this.titles = titles;
            this.pageAdapters = listAdapters;
            setNewData(titles);
        }

        protected void bindTabPage(BaseViewHolder helper, String item) {
            Log.d("GW", "helper: " + helper.toString());
            RecyclerView recyclerView = helper.getView(R.id.rv_order);

            // Only page 0 shows the order button, and only while its list has rows; its list gets
            // 64dp of bottom padding to clear the button, other pages none.
            if (helper.getLayoutPosition() > 0) {
                helper.getView(R.id.order_btn).setVisibility(View.GONE);
                recyclerView.setPadding(0, 0, 0, DensityUtil.dpToPx(mContext, 0.0F));
            } else {
                if (pageAdapters.get(helper.getLayoutPosition()).getItemCount() < 1) {
                    helper.getView(R.id.order_btn).setVisibility(View.GONE);
                } else {
                    if (!orderButtons.contains(helper.getView(R.id.order_btn)))
                        orderButtons.add(helper.getView(R.id.order_btn));
                    helper.addOnClickListener(R.id.order_btn);
                }
                recyclerView.setPadding(0, 0, 0, DensityUtil.dpToPx(mContext, 64D));
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            // Any first decoration is removed before adding, so a page rebound on reload does not
            // stack spacing. Page 0 gets an offset decoration, page 1 and the last page get top
            // and bottom spacing, and pages in between get none added.
            if (helper.getLayoutPosition() < 1) {
                if (recyclerView.getItemDecorationCount() > 0)
                    recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
                recyclerView.addItemDecoration(new OffsetItemDecoration(DensityUtil.dpToPx(mContext, 8D),
                        0));
            } else if (helper.getLayoutPosition() == 1 || helper.getLayoutPosition() == titles.size() - 1) {
                if (recyclerView.getItemDecorationCount() > 0)
                    recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
                recyclerView.addItemDecoration(new TopBottomSpacingDecoration(DensityUtil.dpToPx(mContext, 1D),
                        DensityUtil.dpToPx(mContext, 8D)));
            }
            // The empty layout is attached through the RecyclerView's parent and is what the list
            // adapter shows when its list has no rows.
            recyclerView.setAdapter(pageAdapters.get(helper.getLayoutPosition()));
            pageAdapters.get(helper.getLayoutPosition()).setEmptyView(R.layout.common_empty, ((ViewGroup)
                    recyclerView.getParent()));
        }

        @Override
        public String getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemCount() {
            // One page per title.
            return titles.size();
        }

        public void hideOrderButton(int currentPage) {
            // Does nothing when the list holds no button at that index.
            if (orderButtons.size() > currentPage && orderButtons.get(currentPage) != null)
                orderButtons.get(currentPage).setVisibility(View.GONE);
        }
    }

    /**
     * Spinner adapter for renewal prices with a placeholder in front: position 0 is an empty
     * RentPriceList shown as a prompt, and later positions map to the given prices in order. Each
     * view's tag carries the label the selection listener copies into payDialog.
     */
    public static class RentPriceSpinnerAdapter extends BaseAdapter {

        ArrayList<RentPriceList> items = new ArrayList<>();
        LinearLayout container;

        public RentPriceSpinnerAdapter(LinearLayout container, ArrayList<RentPriceList> items) {
            this.container = container;
            // The placeholder shifts real prices by one, e.g. two prices give a count of 3 and sit
            // at positions 1 and 2.
            this.items.add(new RentPriceList());
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // -1 marks the placeholder. Real rows return their rent_price_id, which the selection
            // listener stores as reletPriceId.
            return position == 0 ? -1 : items.get(position).getRent_price_id();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A single view type, so a recycled view is reused and its text and tag rewritten
            // below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_my_order_guihuan_item, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.spanner_item);
            if (position == 0) {
                textView.setText("请选择");
                // The prompt gets an empty tag; real prices are tagged with a renewal prefix plus
                // the price-per-days text, which becomes payDialog's period label.
                textView.setTag("");
            } else {
                textView.setText(convertView.getContext().getString(R.string.yuantians, "" + items
                        .get(position).getPrice(), items.get(position).getDay()));
                textView.setTag("续租：" + convertView.getContext().getString(R.string.yuantians, "" + items
                        .get(position).getPrice(), items.get(position).getDay()));
            }
            return textView;
        }
    }
}
