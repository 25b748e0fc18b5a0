/*
 * Shows the user's order history as a paged, pull-to-refresh list in which each order row is
 * followed by a section row that carries a share button. onCreate reads the token and order type,
 * builds the share dialog, adapter, list and refresh listener, then starts the first load.
 * loadOrders fetches the current page off the main thread, and on success addOrders flattens the
 * response into orderItems, the list the adapter was built on. The refresh listener, the load-more
 * listener and the response callbacks all share page and isLoadingMore, and a failed load-more
 * moves page back. Tapping a section's share button copies the order above it into the share
 * fields before the dialog opens.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.OrderApi;
import com.garvatix.zuzuxia365.entity.OrderEntity;
import com.garvatix.zuzuxia365.entity.OrderFormat;
import com.garvatix.zuzuxia365.entity.OrderHistoryEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.TopBottomSpacingDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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

import java.util.ArrayList;

/**
 * back, imageLoader, imageOptions, apiFactory and disposables are not declared here, so they are
 * inherited from BaseActivity or above.
 */
public class MyOrderHistoryActivity extends BaseActivity {

    @BindView(R.id.history_rv)
    RecyclerView historyRv;
    @BindView(R.id.history_srl)
    SwipeRefreshLayout historySrl;

    /**
     * Read from the "type" intent extra, defaulting to 0, and sent with every history request; 1
     * and other positive values also pick the title.
     */
    int orderType;
    /**
     * True only while a request started by load-more is pending, so that a failure can undo that
     * page step.
     */
    boolean isLoadingMore;
    String userToken;

    /**
     * Holds order entries and section entries interleaved; the adapter reads this same list, so
     * changes here show after notifyDataSetChanged.
     */
    ArrayList<OrderFormat> orderItems = new ArrayList<>();
    BaseSectionQuickAdapter <OrderFormat, BaseViewHolder> orderAdapter;
    DialogPlus shareDialog;

    /**
     * 1-based; while it is 1, the next successful response replaces the list instead of appending
     * to it.
     */
    int page = 1;
    int pageSize = 10;
    /**
     * These four fields are filled from the tapped order just before the share dialog opens and
     * are read by its click handler.
     */
    String shareGoodsName = "";
    String shareGoodsImage = "";
    String shareBrandName = "";
    long goodsId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order_history;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before loadOrders because the request needs userToken, and the adapter
        // must exist before setupRecyclerView attaches it.
        initData();
        setupShareDialog();
        setupOrderAdapter();
        setupRecyclerView();
        setupRefresh();

        // A load started in code does not trigger onRefresh, so the spinner is turned on by hand;
        // onComplete or onError turns it off.
        historySrl.setRefreshing(true);
        loadOrders();
    }

    private void initData() {
        userToken = ((MyApplication)getApplication()).getToken();
        orderType = getIntent().getIntExtra("type", 0);
        // 1 picks one title and any other positive value the other; 0 or a negative value keeps
        // the layout's default title.
        if (orderType > 0) {
            back.setCenterString(orderType == 1 ? getString(R.string.zulinlishi) : getString(R.string.goumailishi));
        }
    }

    private void setupShareDialog() {
        shareDialog =  DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.footer_share))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final DialogPlus dialog, final View view) {
                        switch (view.getId()) {
                            case R.id.footer_qq:
                                shareToPlatform(SHARE_MEDIA.QQ, shareBrandName, shareGoodsName, goodsId+"", shareGoodsImage);
                                dialog.dismiss();
                                break;
                            case R.id.footer_weixin:
                                shareToPlatform(SHARE_MEDIA.WEIXIN, shareBrandName, shareGoodsName, goodsId+"", shareGoodsImage);
                                dialog.dismiss();
                                break;
                            case R.id.footer_friends:
                                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, shareBrandName, shareGoodsName, goodsId+"", shareGoodsImage);
                                dialog.dismiss();
                                break;
                            case R.id.footer_sina:
                                shareToPlatform(SHARE_MEDIA.SINA, shareBrandName, shareGoodsName, goodsId+"", shareGoodsImage);
                                dialog.dismiss();
                                break;
                            case R.id.footer_qqzone:
                                shareToPlatform(SHARE_MEDIA.QZONE, shareGoodsName, shareBrandName, goodsId+"", shareGoodsImage);
                                dialog.dismiss();
                                break;
                            case  R.id.footer_url:
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the product page address, with goodsId as the query
                                // value, instead of sharing to a platform.
                                cm.setText("http://shop.example/h5/mine/commodity.html?goods_id=" + goodsId);
                                Toast.makeText(MyOrderHistoryActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                break;
                            case R.id.footer_cancel:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create();
    }

    private void shareToPlatform(SHARE_MEDIA share_media, String title, String description, String goods_id, String goods_image) {
        // Derives the thumbnail by inserting "thumb/" after every "/goods/" segment, e.g.
        // ".../goods/a.jpg" becomes ".../goods/thumb/a.jpg".
        UMImage thumb = new UMImage(this, goods_image.replace("/goods/","/goods/thumb/"));
        UMWeb web = new UMWeb("http://shop.example/h5/mine/commodity.html?goods_id=" + goods_id);
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(description);
        // The callback only reports errors, as a toast; start, result and cancel do nothing.
        new ShareAction(this)
                .setPlatform(share_media)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(MyOrderHistoryActivity.this, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    /**
     * Each non-empty warp adds two entries per order, so a warp with 2 orders adds 4: order,
     * section, order, section. Warps with empty lists add nothing.
     */
    private void addOrders(ArrayList<OrderEntity.OrderWarpList.OrderWarp> warps) {
        // Page 1 means a first load or a refresh, so earlier entries are dropped; on later pages
        // entries are appended.
        if (page == 1) orderItems.clear();
        for (OrderEntity.OrderWarpList.OrderWarp warp : warps) {
            if (warp.getList().size() ==0 )
                continue;
            for (OrderEntity.OrderWarpList.OrderWarp.Order order : warp.getList()) {
                orderItems.add(new OrderFormat(order));
                // every order is followed by its own section row, which holds the share button
                orderItems.add(new OrderFormat(true, warp.getOrder_type() == 1 ?  "已租赁" : "已购买", warp.getOrder_type(), warp.getOrder_sn()));
            }
        }
    }

    private void setupOrderAdapter() {

        // Entries built as headers are drawn with the section layout through convertHead, and all
        // other entries with the order layout through convert.
        orderAdapter = new BaseSectionQuickAdapter<OrderFormat, BaseViewHolder>(R.layout.activity_my_order_daishou, R.layout.activity_my_order_daishou_section, orderItems) {

            @Override
            protected void convert(BaseViewHolder helper, OrderFormat item) {
                bindItem(helper, item);

            }

            @Override
            protected void convertHead(BaseViewHolder helper, OrderFormat item) {
                bindHeader(helper, item);
            }

            // Reuses the section layout as a share bar: it hides the type and confirm views,
            // retitles daishou_wuliu, pins it to the right and registers it for child clicks.
            protected void bindHeader(BaseViewHolder helper, OrderFormat item) {
                helper.setGone(R.id.daishou_type, false);
                ((SuperTextView)helper.getView(R.id.daishou_wuliu)).setCenterString(getString(R.string.qushaidan));
                ((RelativeLayout.LayoutParams)helper.getView(R.id.daishou_wuliu)
                        .getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                helper.setGone(R.id.daishou_queren, false);
                helper.addOnClickListener(R.id.daishou_wuliu);

            }

            // For type 1 the last price line shows the deposit and the rent row stays visible; for
            // any other type it shows the goods price and the rent row is gone.
            protected void bindItem(BaseViewHolder helper, OrderFormat item) {
                helper.setText(R.id.daishou_pinpai, item.t.getBrand_ename())
                        .setText(R.id.daishou_miaoshu, item.t.getGoods_name())
                        .setText(R.id.daishou_yanse, item.t.getGoods_color())
                        .setText(R.id.daishou_zujin_sum, "x"+item.t.getGoods_num())
                        .setText(R.id.daishou_sum, "x"+item.t.getGoods_num())
                        .setText(R.id.daishou_zujin, "租金：￥"+item.t.getRent_price())
                        .setText(R.id.daishou_qi, item.t.getType() == 1 ?  "押金：￥"+item.t.getPledge_price() : "￥" + item.t.getGoods_price())
                        .setGone(R.id.daishou_zujin_layout, item.t.getType() == 1);
                imageLoader.loadImage(
                        mContext,
                        imageOptions.url(item.t.getGoods_img())
                                .imageView(helper.getView(R.id.daishou_iv))
                                .build());

                helper.addOnClickListener(R.id.daishou_iv);
                // The order number row is made visible on every bind.
                helper.setVisible(R.id.order_sn_layout, true).setText(R.id.order_sn, item.t.getOrder_sn());
            }
        };

        orderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.daishou_iv:
                        // Only order rows register daishou_iv for clicks, so the item at this
                        // position is always an order.
                        goToGoodsDetail(((OrderFormat)adapter.getItem(position)).t.getGoods_id());
                        break;
                    case R.id.daishou_wuliu:
                        // A section row always sits right after its order, so position-1 is the
                        // order being shared; e.g. a tap on the section at position 1 reads the
                        // order at position 0.
                        shareBrandName = ((OrderFormat)adapter.getItem(position-1)).t.getBrand_ename();
                        shareGoodsName = ((OrderFormat)adapter.getItem(position-1)).t.getGoods_name();
                        goodsId = ((OrderFormat)adapter.getItem(position-1)).t.getGoods_id();
                        shareGoodsImage = ((OrderFormat)adapter.getItem(position-1)).t.getGoods_img();
                        shareDialog.show();
                        break;
                    default:
                        break;
                }
            }
        });

        // page is stepped before the request and isLoadingMore is set, so a failed response can
        // step it back.
        orderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Log.d("GW", "onLoadMoreRequested: ");
                isLoadingMore = true;
                ++page;
                loadOrders();
            }
        }, historyRv);

        // Shown by the adapter while orderItems is empty.
        orderAdapter.setEmptyView(R.layout.common_empty, (ViewGroup) historyRv.getParent());
        Log.d("itemcount", "itemcount: " + orderAdapter.getItemCount());
    }

    private void goToGoodsDetail(long goodsID) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("goodsID", goodsID);
        startActivity(intent);
    }

    private void setupRecyclerView() {
        historyRv.setLayoutManager(new LinearLayoutManager(this));
        historyRv.addItemDecoration(new TopBottomSpacingDecoration(DensityUtil.dpToPx(this, 1.0), DensityUtil.dpToPx(this, 8.0)));
        historyRv.setAdapter(orderAdapter);
    }

    private void setupRefresh() {
        historySrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("GW", "onRefresh: ");
                // Returning to page 1 makes addOrders clear the list when the response arrives.
                page = 1;
                loadOrders();
            }
        });
    }

    public void loadOrders() {
        // The request runs on a new thread and its callbacks run on the main thread; the
        // subscription is kept in disposables.
        disposables.add(apiFactory
                .create(OrderApi.class)
                .getOrderHistory(userToken, page, pageSize, orderType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<OrderHistoryEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The spinner stops on any error. The adapter's load-more state and the
                        // page are reset only when a load-more caused the request, so a retry asks
                        // for the same page.
                        historySrl.setRefreshing(false);
                        // After a refresh or the first load the error leaves the list and page as
                        // they were.
                        if (isLoadingMore) {
                            isLoadingMore = false;
                            --page;
                            orderAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                        historySrl.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OrderHistoryEntity entity) {
                        // Code 0 is success; anything else is shown as a toast and handled like an
                        // error.
                        if (entity.getCode() == 0) {
                            isLoadingMore = false;
                            boolean complete = false;
                            // Fewer entries than pageSize marks the last page. The count is of
                            // warps, not orders: with pageSize 10, 3 warps call loadMoreEnd(true),
                            // 7 warps call loadMoreEnd(false), and 10 warps call loadMoreComplete.
                            if (entity.getData().getData().size() < pageSize) {
                                complete = (entity.getData().getData().size() < 5);
                                orderAdapter.loadMoreEnd(complete);
                            } else {
                                orderAdapter.loadMoreComplete();
                            }
                            // addOrders reads page, so this must use the page the request was made
                            // for, which load-more and refresh set before loadOrders.
                            addOrders(entity.getData().getData());
                            orderAdapter.notifyDataSetChanged();
                            Log.d("itemcount", "itemcount: " + orderAdapter.getItemCount());
                        } else {
                            Toast.makeText(MyOrderHistoryActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                            // Same rollback as in onError, so the next load-more asks for the same
                            // page again.
                            if (isLoadingMore) {
                                isLoadingMore = false;
                                --page;
                                orderAdapter.loadMoreFail();
                            }
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // The null check keeps a second pass from failing; dropping the listeners and the adapter
        // releases their references to this activity.
        if (orderAdapter != null) {
            orderAdapter.setOnItemChildClickListener(null);
            orderAdapter.setOnLoadMoreListener(null, null);
            orderAdapter = null;
        }
        super.onDestroy();
    }
}
