/*
 * Shows the user's order history in two tabs, rentals and purchases. Each tab is a page of a
 * horizontal pager and holds its own sectioned list. onCreate builds one section adapter per tab
 * title, links the pager to the tab bar and starts loading the first tab. Visiting a tab for the
 * first time, pulling to refresh and reaching the list end all call loadOrders. That call sends
 * the current tab's page number and an order type of tab index plus one, and its reply fills the
 * tab that was current when it started. Per-tab state is kept in sparse arrays keyed by tab index.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.OrderApi;
import com.garvatix.zuzuxia365.event.AppreciationEvent;
import com.garvatix.zuzuxia365.entity.OrderEntity;
import com.garvatix.zuzuxia365.entity.OrderFormat;
import com.garvatix.zuzuxia365.entity.OrderHistoryEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.TopBottomSpacingDecoration;
import com.garvatix.zuzuxia365.widget.VerticalSwipeRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.lsjwzh.widget.recyclerviewpager.TabLayoutSupport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderHistoryActivity extends EventBusActivity {
    @BindView(R.id.common_title)
    TextView title;
    @BindView(R.id.common_tab)
    TabLayout tab;
    @BindView(R.id.rvp_history)
    RecyclerViewPager rvpHistory;
    @BindView(R.id.srl_history)
    VerticalSwipeRefreshLayout srlHistory;
    RecyclerView goodsRecyclerView;
    BaseSectionQuickAdapter<OrderFormat, BaseViewHolder> sectionAdapter;
    RecyclerViewPagerAdapter pagerAdapter;
    String token;
    /**
     * Sent as the order-type parameter. The page listener keeps it at tab index plus one, so it is
     * 1 on the first tab and 2 on the second.
     */
    int orderType = 1;
    int pageSize = 10;
    /**
     * Page number per tab index. A tab with no entry reads as 0, so every tab is given page 1
     * before its first request: tab 0 in initData, the others on their first visit.
     */
    SparseIntArray pageNums = new SparseIntArray();
    int currentPosition = 0;
    ArrayList<BaseSectionQuickAdapter<OrderFormat, BaseViewHolder>> sectionAdapters = new ArrayList<>();
    /**
     * One list per tab, passed as-is to that tab's section adapter. appendOrders changes these
     * lists directly, and a notify makes the adapter show the change.
     */
    ArrayList<ArrayList<OrderFormat>> ordersByTab = new ArrayList<>();
    ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Shared by all tabs. Load-more sets it, and a reply or an error clears it.
     */
    boolean loadingMore = false;
    /**
     * Per-tab flag, set when a request for that tab starts and cleared when it completes or fails.
     */
    SparseBooleanArray refreshingTabs = new SparseBooleanArray();
    String loadingHint = "首次刷新";
    /**
     * Starts at an index no tab has, so the extra branch in onStart cannot run before the first
     * page change.
     */
    int lastPosition = 100;
    /**
     * Tabs whose first reply succeeded. The page listener skips the automatic load for these tabs.
     */
    SparseBooleanArray loadedTabs = new SparseBooleanArray();
    /**
     * Adapter position of the last comment button pressed for an uncommented order.
     * onAppreciationEvent updates the entry at this position.
     */
    int clickedPosition = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(R.string.lishidingdan);
        initData();
        // Must run after initData, because it reads tabTitles and the ordersByTab lists. It must
        // also run before the pager binds pages, because each page looks up its adapter by index.
        initSectionAdapters(tabTitles.size());
        initPagerAdapter();
        initTabLayout();
        initRefreshListener();
        initPager();
        // Shows the spinner and loads tab 0 at the page 1 set in initData.
        srlHistory.setRefreshing(true);
        loadOrders();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_order_history;
    }


    private void initData() {
        token = ((MyApplication) getApplication()).getToken();
        tabTitles.add("租赁历史");
        tabTitles.add("购买历史");
        // Only tab 0 gets a page number here, since it loads first. The other tabs get theirs on
        // their first visit.
        pageNums.put(currentPosition, 1);
        ordersByTab.add(new ArrayList<OrderFormat>());
        ordersByTab.add(new ArrayList<OrderFormat>());
    }


    private void initPagerAdapter() {
        pagerAdapter = new RecyclerViewPagerAdapter();
    }


    private void initTabLayout() {
        TabLayoutSupport.setupWithViewPager(tab, rvpHistory, pagerAdapter);
    }


    /**
     * Builds one section adapter per tab, each backed by ordersByTab at the same index. The
     * sectionAdapter field is left holding the adapter built last.
     */
    private void initSectionAdapters(int itemCount) {
        for (int i = 0; i < itemCount; i++) {
            sectionAdapter = new BaseSectionQuickAdapter<OrderFormat, BaseViewHolder>(R.layout.activity_my_order_daishou, R.layout.activity_my_order_daishou_section, ordersByTab.get(i)) {
                @Override
                protected void convert(BaseViewHolder helper, OrderFormat item) {
                    bindItem(helper, item);
                }

                @Override
                protected void convertHead(BaseViewHolder helper, OrderFormat item) {
                    bindHead(helper, item);
                }

                // Section entries reuse the order row layout. The type and confirm views are
                // hidden, and the one action button is pinned right and labelled as view comment
                // or write comment.
                protected void bindHead(BaseViewHolder helper, OrderFormat item) {
                    helper.setGone(R.id.daishou_type, false);
                    ((SuperTextView) helper.getView(R.id.daishou_wuliu)).setCenterString(item.isComment ? getString(R.string.chakanpingjia) : getString(R.string.woyaopingjia));
                    ((RelativeLayout.LayoutParams) helper.getView(R.id.daishou_wuliu).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    helper.setGone(R.id.daishou_queren, false);
                    helper.addOnClickListener(R.id.daishou_wuliu);
                }

                // item.t is the order. Type 1 shows the deposit price and the rent row; any other
                // type shows the goods price and hides the rent row.
                protected void bindItem(BaseViewHolder helper, OrderFormat item) {
                    helper.setText(R.id.daishou_pinpai, item.t.getBrand_ename())
                            .setText(R.id.daishou_miaoshu, item.t.getGoods_name())
                            .setText(R.id.daishou_yanse, item.t.getGoods_color())
                            .setText(R.id.daishou_zujin_sum, "x" + item.t.getGoods_num())
                            .setText(R.id.daishou_sum, "x" + item.t.getGoods_num())
                            .setText(R.id.daishou_zujin, "租金：￥" + item.t.getRent_price())
                            .setText(R.id.daishou_qi, item.t.getType() == 1 ? "押金：￥" + item.t.getPledge_price() : "￥" + item.t.getGoods_price())
                            .setGone(R.id.daishou_zujin_layout, item.t.getType() == 1 ? true : false);
                    imageLoader.loadImage(mContext, imageOptions.url(item.t.getGoods_img()).imageView(helper.getView(R.id.daishou_iv)).build());
                    helper.addOnClickListener(R.id.daishou_iv);
                    helper.setVisible(R.id.order_sn_layout, true)
                            .setText(R.id.order_sn, item.t.getOrder_sn());
                }
            };
            // Both clickable views are registered in the binders above. The action button sits on
            // section entries and the image on order rows, so getItem returns the matching kind.
            sectionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        case R.id.daishou_wuliu:
                            // An entry that already has a comment opens the comment list with a
                            // goodsId of -1. Otherwise the position is remembered for the event
                            // that returns once the comment is made.
                            if (((OrderFormat) adapter.getItem(position)).isComment) {
                                Intent intent = new Intent(OrderHistoryActivity.this, CommentListActivity.class);
                                intent.putExtra("goodsId", -1L);
                                startActivity(intent);
                            } else {
                                clickedPosition = position;
                                openAppreciation(((OrderFormat) adapter.getItem(position)).order_sn, ((OrderFormat) adapter.getItem(position)).goodsId);
                            }
                            break;
                        case R.id.daishou_iv:
                            openGoodsDetail(((OrderFormat) adapter.getItem(position)).t.getGoods_id());
                            break;
                        default:
                            break;
                    }
                }

            });
            sectionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    Log.d("onLoadMoreRequested", "onLoadMoreRequested: ");
                    loadingMore = true;
                    refreshingTabs.put(currentPosition, true);
                    // The page is raised before the request. Both failure paths lower it again, so
                    // the next attempt asks for the same page.
                    pageNums.put(currentPosition, pageNums.get(currentPosition) + 1);
                    loadOrders();
                }
            }, null);
            Log.d("itemcount", "itemcount: " + sectionAdapter.getItemCount());
            sectionAdapters.add(sectionAdapter);
        }
    }


    private void initRefreshListener() {
        srlHistory.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts again from page 1. Load-more stays off until the page-1 reply turns it
                // back on, so a list-end trigger cannot run alongside the refresh.
                refreshingTabs.put(currentPosition, true);
                pageNums.put(currentPosition, 1);
                sectionAdapters.get(currentPosition).setEnableLoadMore(false);
                loadOrders();
            }
        });
    }


    private void initPager() {
        rvpHistory.setLayoutManager(new LinearLayoutManager(OrderHistoryActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rvpHistory.setAdapter(pagerAdapter);
        rvpHistory.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                Log.d("OnPageChanged", "i: " + oldPosition + ",i1: " + newPosition);
                // lastPosition is read by the next request's onStart, which clears that tab's
                // refresh flag.
                lastPosition = currentPosition;
                currentPosition = newPosition;
                // Tab 0 asks for order type 1 and tab 1 for order type 2.
                orderType = newPosition + 1;
                Log.d("OnPageChanged", "oldIndex: " + lastPosition + ",curretnIndex: " + currentPosition);
                // First visit to a tab triggers its initial load
                if (!loadedTabs.get(currentPosition, false)) {
                    refreshingTabs.put(currentPosition, true);
                    pageNums.put(currentPosition, 1);
                    srlHistory.setRefreshing(true);
                    loadOrders();
                }
            }
        });
    }


    private void openGoodsDetail(long goodsId) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("goodsID", goodsId);
        startActivity(intent);
    }

    private void openAppreciation(String order_sn, long goodsId) {
        Intent intent = new Intent(this, AppreciationActivity.class);
        intent.putExtra("orderSn", order_sn);
        intent.putExtra("goodsId", goodsId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (pagerAdapter != null) {
            // Drops references to the adapters and the inner list.
            pagerAdapter = null;
        }
        if (sectionAdapters != null) {
            sectionAdapters.clear();
            sectionAdapters = null;
        }
        if (sectionAdapter != null) {
            sectionAdapter = null;
        }
        if (goodsRecyclerView != null) {
            goodsRecyclerView = null;
        }
        super.onDestroy();
    }


    /**
     * Pager adapter with one page per tab title. Each page's inner list is given the section
     * adapter with the same index, and the tab bar reads its labels from getPageTitle.
     */
    public class RecyclerViewPagerAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements TabLayoutSupport.ViewPagerTabLayoutAdapter {

        public RecyclerViewPagerAdapter() {
            super(R.layout.activity_goods_rezu_item, tabTitles);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            bindTabPage(helper, item);
        }

        protected void bindTabPage(BaseViewHolder helper, String item) {
            Log.d("GW", "helper.getLayoutPosition(): " + helper.getLayoutPosition());
            // The field is overwritten on every bind, so it refers to the page bound last.
            goodsRecyclerView = helper.getView(R.id.rv_goods_rezu);
            goodsRecyclerView.setLayoutManager(new LinearLayoutManager(OrderHistoryActivity.this));
            goodsRecyclerView.addItemDecoration(new TopBottomSpacingDecoration(DensityUtil.dpToPx(OrderHistoryActivity.this, 1D), DensityUtil.dpToPx(OrderHistoryActivity.this, 8D)));
            goodsRecyclerView.setAdapter(sectionAdapters.get(helper.getLayoutPosition()));
            // The empty view is shown whenever that tab's list has no entries, for example before
            // its first reply.
            sectionAdapters.get(helper.getLayoutPosition()).setEmptyView(R.layout.common_empty, goodsRecyclerView);
        }

        @Override
        public String getPageTitle(int i) {
            return tabTitles.get(i);
        }

        @Override
        public int getItemCount() {
            return tabTitles.size();
        }
    }


    public void loadOrders() {
        // The tab this request is for; its reply fills that tab even if another is shown by then.
        final int position = currentPosition;
        // Subscribes on a new thread and receives on the main thread, so every callback below can
        // touch views and adapters. The subscription is added to disposables.
        disposables.add(apiFactory.create(OrderApi.class).getOrderHistory(token, pageNums.get(currentPosition), pageSize, orderType)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ResourceSubscriber<OrderHistoryEntity>() {
                    @Override
                    protected void onStart() {
                        // Runs only when the tab just left still has its refresh flag set. It
                        // clears that flag and completes any pending load-more on that tab's
                        // adapter; the default start (the request for the reply) runs either way.
                        if (refreshingTabs.get(lastPosition, false)) {
                            Log.d("ResourceSubscriber", "onStart: ");
                            refreshingTabs.put(lastPosition, false);
                            if (loadingMore) {
                                loadingMore = false;
                                sectionAdapters.get(lastPosition).loadMoreComplete();
                            }
                            super.onStart();
                        } else {
                            super.onStart();
                        }
                    }

                    @Override
                    public void onNext(OrderHistoryEntity orderHistoryEntity) {
                        handleResult(orderHistoryEntity);
                    }

                    public void handleResult(OrderHistoryEntity orderHistoryEntity) {
                        // Code 0 means success. Any other code shows the server message instead.
                        if (orderHistoryEntity.getCode() == 0) {
                            loadingMore = false;
                            appendOrders(position, orderHistoryEntity.getData().getData());
                            sectionAdapters.get(position).notifyDataSetChanged();
                            // A page-1 reply turns load-more back on after a refresh turned it
                            // off.
                            if (pageNums.get(position) == 1) {
                                sectionAdapters.get(position).setEnableLoadMore(true);
                            }
                            // A short page means there are no more pages. With pageSize 10, a
                            // reply of 3 orders calls loadMoreEnd(true) and one of 7 calls
                            // loadMoreEnd(false). A full reply of 10 calls loadMoreComplete, so
                            // the next list-end asks for the next page.
                            if (orderHistoryEntity.getData().getData().size() < pageSize) {
                                sectionAdapters.get(position).loadMoreEnd(orderHistoryEntity.getData().getData().size() < 5 ? true : false);
                            } else {
                                sectionAdapters.get(position).loadMoreComplete();
                            }
                            // Marks the tab so that returning to it does not reload it.
                            loadedTabs.put(position, true);
                        } else {
                            Toast.makeText(OrderHistoryActivity.this, orderHistoryEntity.getMsg(), Toast.LENGTH_SHORT).show();
                            if (loadingMore) {
                                loadingMore = false;
                                // The page asked for failed: a retry asks for it again.
                                pageNums.put(position, pageNums.get(position) - 1);
                                sectionAdapters.get(position).loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        // Stops the spinner and clears this tab's flag, as onComplete does on
                        // success.
                        srlHistory.setRefreshing(false);
                        refreshingTabs.put(position, false);
                        if (loadingMore) {
                            loadingMore = false;
                            pageNums.put(position, pageNums.get(position) - 1);
                            sectionAdapters.get(position).loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                        srlHistory.setRefreshing(false);
                        refreshingTabs.put(position, false);
                    }
                }));
    }


    /**
     * A page-1 reply replaces the tab's list, which makes a refresh show only fresh data; later
     * pages are appended.
     */
    private void appendOrders(int position, ArrayList<OrderEntity.OrderWarpList.OrderWarp> data) {
        if (pageNums.get(position) == 1) {
            ordersByTab.get(position).clear();
        }
        // Each order is followed by a section entry that carries its comment action
        for (OrderEntity.OrderWarpList.OrderWarp warp : data) {
            if (warp.getList().size() != 0) {
                for (OrderEntity.OrderWarpList.OrderWarp.Order order : warp.getList()) {
                    ordersByTab.get(position).add(new OrderFormat(order));
                    ordersByTab.get(position).add(new OrderFormat(true,
                            warp.getOrder_type() == 1 ? "已租赁" : "已购买",
                            warp.getOrder_type(),
                            warp.getOrder_sn(),
                            order.getGoods_id(),
                            order.is_comment()));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppreciationEvent(AppreciationEvent event) {
        // Relies on the same tab still being shown and its list unchanged since the click, because
        // clickedPosition is an adapter position within the current tab.
        sectionAdapters.get(currentPosition).getItem(clickedPosition).isComment = true;
        sectionAdapters.get(currentPosition).notifyItemChanged(clickedPosition);
    }
}
