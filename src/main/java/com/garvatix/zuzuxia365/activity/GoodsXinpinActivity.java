/*
 * Shows a two-column, paged grid of goods from GoodsApi.getNewGoods, filtered by the selected tab,
 * with pull-to-refresh, load-more paging, a collect box on each item, an ad image and a
 * back-to-top button. onCreate sets up the adapter, grid and refresh, then loads page one with an
 * empty tab, and loads the ad. The first successful reply supplies the tab names. After that, each
 * tab switch, refresh or load-more calls loadGoods again with the shared currentTab and page. Each
 * request records its tab so that replies for a tab no longer shown are dropped. Collect taps go
 * one at a time through submitCollect, guarded by likeRequesting.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.AdApi;
import com.garvatix.zuzuxia365.api.FavorApi;
import com.garvatix.zuzuxia365.api.GoodsApi;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.entity.AdInfoEntity;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.GoodsEntity;
import com.garvatix.zuzuxia365.entity.GoodsRezuEntity;
import com.garvatix.zuzuxia365.util.GridSpacingDecoration;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class GoodsXinpinActivity extends EventBusActivity {

    /**
     * Login token sent with every request. When it is empty, a collect tap opens LoginActivity
     * instead; onLoginEvent keeps it current.
     */
    String token;
    /**
     * Text of the selected tab, sent as the filter. It stays empty until setupTabs runs, so the
     * first load asks for no tab.
     */
    String currentTab = "";
    @BindView(R.id.tl_xinpin)
    TabLayout tlXinpin;
    @BindView(R.id.rv_xinpin)
    RecyclerView rvXinpin;
    BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder> adapter;
    @BindView(R.id.srl_xinpin)
    SwipeRefreshLayout srlXinpin;
    /**
     * Key of the tab last unselected, read in the onStart of loadGoods. Before any tab is
     * unselected it holds a fixed starting key.
     */
    String refreshKey = "首次刷新";
    /**
     * Per-tab flags, keyed by tab text. They are set before each tab switch, refresh or load-more,
     * and cleared for the request's tab when a request ends.
     */
    Map<String, Boolean> tabRefreshFlags = new HashMap<>();
    int pageSize = 10;
    /**
     * Page of the next request, starting at 1. Refresh and tab switch reset it to 1, load-more
     * raises it, and a failed load-more steps it back.
     */
    int page = 1;
    /**
     * Set after the first successful reply, so the tabs are built only once.
     */
    boolean tabsLoaded = false;
    @BindView(R.id.totop)
    ImageView totop;
    /**
     * True while a load-more request is pending, so the failure paths close the footer and undo
     * the page step.
     */
    boolean loadingMore = false;
    long goodsId;
    CheckBox likeCheckBox;
    String collectAction;
    /**
     * True while a collect request is running. It is also passed as the enabled value for the
     * tapped box, so the order of the lines around it matters.
     */
    boolean likeRequesting = false;
    @BindView(R.id.iv_xinpin)
    ImageView ivXinpin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initAdapter must run before initRecyclerView, which attaches the adapter and sets its
        // empty view. The spinner is switched on by hand because setRefreshing does not call
        // onRefresh.
        super.onCreate(savedInstanceState);
        loadToken();
        initAdapter();
        initRecyclerView();
        initRefresh();
        srlXinpin.setRefreshing(true);
        loadGoods();
        loadAd();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_xinpin;
    }

    private void loadToken() {
        token = ((MyApplication) getApplication()).getToken();
    }

    /**
     * Adds one tab per name, then listens for selection. The listener is added after the tabs, so
     * the automatic selection of the first added tab does not start a second load; currentTab is
     * set to the first name by hand instead. tabNames needs at least one entry, because get(0) is
     * read.
     */
    private void setupTabs(List<String> tabNames) {
        for (String tabName : tabNames) {
            tlXinpin.addTab(tlXinpin.newTab().setText(tabName));
        }
        tlXinpin.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Flags the new tab, restarts from page 1 and shows the spinner. Any reply still
                // coming for the old tab is dropped in onNext.
                currentTab = tab.getText().toString();
                tabRefreshFlags.put(currentTab, true);
                page = 1;
                srlXinpin.setRefreshing(true);
                loadGoods();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // TabLayout reports the unselect before the select, so loadGoods, called in
                // onTabSelected, sees the tab just left here.
                refreshKey = tab.getText().toString();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        currentTab = tabNames.get(0);
    }

    private void initAdapter() {
        adapter = new BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder>(R.layout.activity_goods_item_new) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsEntity.GoodsWarp.Goods item) {
                convertItem(helper, item);
            }

            // The goods id is stored as the box's tag, and the child click listener reads it back
            // as a long. The badge prefers the first flag's image over the second and is set to
            // GONE when neither flag is set, because reused cells would otherwise keep an old
            // badge.
            protected void convertItem(BaseViewHolder helper, GoodsEntity.GoodsWarp.Goods item) {
                imageLoader.loadImage(mContext, imageOptions.url(item.getGoods_img())
                        .imageView(helper.getView(R.id.item_pic))
                        .build()
                );
                helper.setText(R.id.item_brand, item.getColor_sum());
                helper.setText(R.id.item_goods, item.getColor_sum() + "  " + item.getGoods_name());
                helper.setText(R.id.item_rent, item.getRent_price_day());
                helper.setChecked(R.id.item_like, item.getIs_collect())
                        .setTag(R.id.item_like, item.getGoods_id());
                helper.addOnClickListener(R.id.item_like);
                ImageView imageView = helper.getView(R.id.item_new);
                if (item.getIs_new()) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.mipmap.goods_xinpin);
                } else if (item.is_just_new()) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.mipmap.goods_new);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        };
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The box has already toggled when this runs, so isChecked gives the requested
                // state: checked sends add, unchecked sends del.
                if (!TextUtils.isEmpty(token)) {
                    goodsId = (long) view.getTag();
                    likeCheckBox = (CheckBox) view;
                    if (likeCheckBox.isChecked()) {
                        collectAction = "add";
                    } else {
                        collectAction = "del";
                    }
                    // Only one collect request runs at a time. A box tapped while one is running
                    // is set back, as nothing is sent for it.
                    if (!likeRequesting) {
                        // likeRequesting is still false at this point, so the box is disabled
                        // until the callbacks in submitCollect enable it. Swapping these two lines
                        // would leave the box enabled.
                        likeCheckBox.setEnabled(likeRequesting);
                        likeRequesting = true;
                        submitCollect();
                    } else {
                        likeCheckBox.setChecked(!likeCheckBox.isChecked());
                    }
                } else {
                    Intent intent = new Intent(GoodsXinpinActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail screen for the tapped item by its goods id.
                GoodsEntity.GoodsWarp.Goods goods = (GoodsEntity.GoodsWarp.Goods) adapter.getItem(position);
                openGoodsDetail(goods.getGoods_id());
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Marks this load as paging, so failures and skipped starts also close the
                // load-more footer, and failures step page back for the retry.
                loadingMore = true;
                tabRefreshFlags.put(currentTab, true);
                page++;
                loadGoods();
            }
        }, rvXinpin);
    }

    private void initRecyclerView() {
        // Two columns with 8 dp spacing. The empty view shows when the adapter holds no items, for
        // example after a page-1 reply with none.
        rvXinpin.setLayoutManager(new GridLayoutManager(this, 2));
        rvXinpin.setAdapter(adapter);
        rvXinpin.addItemDecoration(new GridSpacingDecoration(0, DensityUtil.dpToPx(this, 8.0)));
        adapter.setEmptyView(R.layout.common_empty);
        rvXinpin.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks only when scrolling stops. The button shows once the first visible
                // position is past 4. For example, position 6 (the fourth row of two) shows it,
                // and position 4 hides it.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (totop != null) {
                            if (firstVisibleItem > 4) {
                                totop.setVisibility(View.VISIBLE);
                            } else {
                                totop.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        });
    }

    @OnClick(R.id.totop)
    public void onViewClicked(View view) {
        // Hides the button at once instead of waiting for the idle check.
        rvXinpin.smoothScrollToPosition(0);
        totop.setVisibility(View.GONE);
    }

    private void initRefresh() {
        srlXinpin.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tabRefreshFlags.put(currentTab, true);
                page = 1;
                // Load-more is turned off during a pull refresh so the two cannot run together. A
                // successful page-1 reply turns it back on.
                adapter.setEnableLoadMore(false);
                loadGoods();
            }
        });
    }

    /**
     * Fetches the current page for currentTab on a new thread and handles the reply on the main
     * thread. The subscriber is added to disposables.
     */
    public void loadGoods() {
        // The tab this request is for; its reply is dropped if another tab is shown by then.
        final String tab = currentTab;
        disposables.add(apiFactory.create(GoodsApi.class)
                .getNewGoods(token, currentTab, page, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<GoodsRezuEntity>() {
                    @Override
                    public void onNext(GoodsRezuEntity goodsRezuEntity) {
                        if (tab.equals(currentTab)) {
                            handleResponse(goodsRezuEntity);
                        }
                    }

                    // While the flag stored under refreshKey is set (the tab left still has a
                    // request running), the flag is cleared and a pending load-more is closed;
                    // this request is made either way.
                    @Override
                    protected void onStart() {
                        // super.onStart is called in both branches because it requests the reply.
                        // Without it, onNext would never run.
                        if (tabRefreshFlags.get(refreshKey) == null || !tabRefreshFlags.get(refreshKey)) {
                            super.onStart();
                        } else {
                            tabRefreshFlags.put(refreshKey, false);
                            if (loadingMore) {
                                loadingMore = false;
                                adapter.loadMoreComplete();
                            }
                            super.onStart();
                        }
                    }

                    // Page 1 replaces the list and re-enables load-more; later pages are appended.
                    // A short page ends paging. With pageSize 10, a first page of 3 items calls
                    // loadMoreEnd(true), which hides the end footer, while a page 2 of 7 items
                    // calls loadMoreEnd(false), which shows it. A full page of 10 keeps paging
                    // open. The tabs are built from the search list of the first successful reply.
                    public void handleResponse(GoodsRezuEntity response) {
                        if (response.getCode() == 0) {
                            if (page == 1) {
                                adapter.setNewData(response.getData().getData());
                                adapter.setEnableLoadMore(true);
                            } else {
                                adapter.addData(response.getData().getData());
                            }
                            if (response.getData().getData().size() < pageSize) {
                                adapter.loadMoreEnd(page == 1 && response.getData().getData().size() < 5);
                            } else {
                                adapter.loadMoreComplete();
                            }
                            if (!tabsLoaded) {
                                setupTabs(response.getData().getSearch());
                                tabsLoaded = true;
                            }
                        } else {
                            // A non-zero code shows the server message. If this was a load-more,
                            // page steps back, so the retry asks for the same page again.
                            Toast.makeText(GoodsXinpinActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                            if (loadingMore) {
                                loadingMore = false;
                                page--;
                                adapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        srlXinpin.setRefreshing(false);
                        // Clearing this request's tab flag marks it as no longer running.
                        tabRefreshFlags.put(tab, false);
                        if (loadingMore) {
                            loadingMore = false;
                            page--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Stops the spinner and marks this request's tab as finished.
                        srlXinpin.setRefreshing(false);
                        tabRefreshFlags.put(tab, false);
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(AccountWrapper accountWrapper) {
        if (accountWrapper.account != null) {
            token = accountWrapper.account.getToken();
        } else {
            token = "";
        }
    }

    /**
     * Sends add or del for goodsId, matching the box's new state. The Subscriber requests
     * everything in onSubscribe, because a plain Subscriber receives nothing until it requests. A
     * non-zero code only shows the message, and the box keeps the state the user gave it.
     */
    public void submitCollect() {
        // The box this request is for; a tap on another box before the reply does not change it.
        final CheckBox box = likeCheckBox;
        apiFactory.create(FavorApi.class)
                .dealFavorGoods(token, goodsId, collectAction)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleResult(baseEntity);
                    }

                    public void handleResult(BaseEntity response) {
                        if (response.getCode() != 0) {
                            Toast.makeText(GoodsXinpinActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // likeRequesting is still true here, so the box is enabled again before
                        // the flag is cleared. onComplete keeps the same order.
                        box.setEnabled(likeRequesting);
                        likeRequesting = false;
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        box.setEnabled(likeRequesting);
                        likeRequesting = false;
                    }
                });
    }

    private void openGoodsDetail(long goodsID) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("goodsID", goodsID);
        startActivity(intent);
    }

    /**
     * Loads the image of the first ad entry into the banner view. A non-zero code leaves the view
     * unchanged, and errors are only logged.
     */
    public void loadAd() {
        disposables.add(apiFactory.create(AdApi.class).getAdInfo(4)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<AdInfoEntity>() {
                    @Override
                    public void onNext(AdInfoEntity adInfoEntity) {
                        handleAd(adInfoEntity);
                    }

                    public void handleAd(AdInfoEntity response) {
                        if (response.getCode() == 0) {
                            imageLoader.loadImage(GoodsXinpinActivity.this, imageOptions
                                    .url(response.getData().get(0).getImage())
                                    .imageView(ivXinpin)
                                    .build());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
