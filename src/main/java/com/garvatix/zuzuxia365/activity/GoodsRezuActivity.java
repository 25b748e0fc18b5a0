/*
 * Shows a banner of ad images above a horizontally paged strip of goods tabs, where each page
 * holds its own vertical goods list with rank badges and load-more paging. The first goods request
 * goes out with an empty category. Its response supplies both the first tab's goods and the tab
 * titles, which then create one goods adapter per tab and attach the tabs to the pager. Switching
 * to a tab not yet loaded asks for its page 1, and reaching a list's end asks for its next page.
 * Per-tab state lives in sparse arrays keyed by tab index, shared by the page listener, the
 * load-more listeners and the request callbacks.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.AdApi;
import com.garvatix.zuzuxia365.api.GoodsApi;
import com.garvatix.zuzuxia365.entity.AdInfoEntity;
import com.garvatix.zuzuxia365.entity.GoodsEntity;
import com.garvatix.zuzuxia365.entity.GoodsRezuEntity;
import com.garvatix.zuzuxia365.util.BannerImageLoader;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.OffsetItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.lsjwzh.widget.recyclerviewpager.TabLayoutSupport;
import com.youth.banner.Banner;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.List;

public class GoodsRezuActivity extends BaseActivity {

    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.tl_goods)
    TabLayout tlGoods;
    @BindView(R.id.rvp_goods)
    RecyclerViewPager rvpGoods;
    /**
     * Pager adapter whose pages are the tab titles; it is built before any title exists, so the
     * pager starts with no pages.
     */
    RecyclerViewPagerAdapter pagerAdapter;
    /**
     * Holds the inner list of whichever page was bound last, because bindTab overwrites it on
     * every bind.
     */
    RecyclerView goodsRecycler;
    /**
     * Working reference used while createAdapters builds adapters; after that loop it points at
     * the last tab's adapter.
     */
    BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder> goodsAdapter;
    /**
     * One 8 dp offset decoration shared by every page's inner list.
     */
    OffsetItemDecoration itemDecoration;
    /**
     * Categories from the first response; a title's position is the tab index used by every
     * per-tab structure below, and the title is sent as the category of later requests.
     */
    List<String> tabTitles = new ArrayList<>();
    /**
     * Goods from the first response, kept here because no adapter exists yet when it arrives;
     * createAdapters hands it to the first tab.
     */
    List<GoodsEntity.GoodsWarp.Goods> goodsList;
    /**
     * Index of the visible tab; loadGoods and the load-more listeners read it to decide which tab
     * a request is for.
     */
    int currentIndex = 0;
    /**
     * Tab left by the latest page change; onStart of a new request uses it to settle a load still
     * flagged on that tab.
     */
    int lastIndex = 100;
    /**
     * Requested page size; a response with fewer items than this is treated as the last page.
     */
    int pageSize = 10;
    /**
     * Page to request next per tab index, starting at 1; load-more adds one before requesting, and
     * a failed load-more takes it back.
     */
    SparseIntArray pageNumbers = new SparseIntArray();
    /**
     * Tabs that have had a successful response, so returning to them does not reload page 1.
     */
    SparseBooleanArray loadedPages = new SparseBooleanArray();
    /**
     * Tabs with a request flagged in flight; cleared on completion, on error, or when a new
     * request starts after leaving that tab.
     */
    SparseBooleanArray loadingPages = new SparseBooleanArray();
    /**
     * One flag for all tabs, set when a list asks for more and cleared by the first callback that
     * settles it.
     */
    boolean loadingMore = false;
    /**
     * One goods adapter per tab, indexed like tabTitles; it stays empty until the first response
     * arrives.
     */
    List<BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder>> goodsAdapters = new ArrayList<>();
    /**
     * True until createAdapters runs; while it is true, handleGoods stores goods instead of
     * feeding an adapter.
     */
    boolean firstLoad = true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: tab 0 must have page 1 and the pager adapter must exist before initPager
        // attaches it; loadGoods then fetches the first page, whose response builds the tabs.
        initData();
        initAdapter();
        initPager();
        initListeners();
        loadGoods();
        loadAds();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_rezu_new;
    }

    /**
     * Starts the banner only after its loader and image list are set.
     */
    private void initBanner(ArrayList<String> images) {
        banner.setImageLoader(new BannerImageLoader(imageLoader, imageOptions));
        banner.setImages(images);
        banner.start();
    }

    private void initData() {
        itemDecoration = new OffsetItemDecoration(DensityUtil.dpToPx(this, 8d), 0);
        // Tab 0 starts at page 1, so the very first request asks for page 1.
        pageNumbers.put(currentIndex, 1);
    }

    private void initAdapter() {
        pagerAdapter = new RecyclerViewPagerAdapter();
    }

    /**
     * Called only once titles and adapters exist, so the tab strip gets one tab per title.
     */
    private void setupTabs() {
        TabLayoutSupport.setupWithViewPager(tlGoods, rvpGoods, pagerAdapter);
    }

    /**
     * 创建商品Adapter
     */
    private void createAdapters(int adapterCount) {
        // Adapters are built in tab order, so an adapter's position in goodsAdapters equals its
        // tab index.
        for (int i = 0; i < adapterCount; i++) {
            goodsAdapter = new BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder>(R.layout.activity_goods_rezu_item_item) {

                @Override
                protected void convert(BaseViewHolder helper, GoodsEntity.GoodsWarp.Goods item) {
                    bindGoods(helper, item);
                }

                /**
                 * 绑定商品数据
                 */
                protected void bindGoods(BaseViewHolder helper, GoodsEntity.GoodsWarp.Goods item) {
                    helper.setText(R.id.item_brand_name, item.getBrand_name())
                            .setText(R.id.item_goods_name, item.getGoods_name())
                            .setText(R.id.item_buy_money, item.getShop_price() + "\u5143")
                            .setText(R.id.item_rent_money, item.getRent_price() + "\u5143/" + item.getRent_day() + "\u5929");
                    TextView rankTv = helper.getView(R.id.rank_tv);
                    ImageView rankIV = helper.getView(R.id.rank_iv);
                    // The rank label is layout position plus one, padded to two digits. Positions
                    // 0 to 2 get their own badge images, and every later row uses the third one;
                    // for example, position 4 shows 05 and position 11 shows 12.
                    if (helper.getLayoutPosition() == 0) {
                        rankTv.setText("01");
                        rankIV.setImageResource(R.mipmap.top_one);
                    } else if (helper.getLayoutPosition() == 1) {
                        rankTv.setText("02");
                        rankIV.setImageResource(R.mipmap.top_two);
                    } else if (helper.getLayoutPosition() == 2) {
                        rankTv.setText("03");
                        rankIV.setImageResource(R.mipmap.top_three);
                    } else {
                        String number;
                        if (helper.getLayoutPosition() + 1 < 10) {
                            number = "0" + (helper.getLayoutPosition() + 1);
                        } else {
                            number = (helper.getLayoutPosition() + 1) + "";
                        }
                        rankTv.setText(number);
                        rankIV.setImageResource(R.mipmap.top_three);
                    }

                    // The rent button is registered as a child view so that its taps reach the
                    // child-click listener below.
                    imageLoader.loadImage(mContext, imageOptions.url(item.getGoods_img()).imageView(helper.getView(R.id.item_goods_image)).build());
                    helper.addOnClickListener(R.id.item_to_rent);
                }
            };
            // Tapping the rent button and tapping the row both open the detail screen for that
            // item's goods id.
            goodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    openGoodsDetail(((GoodsEntity.GoodsWarp.Goods) adapter.getItem(position)).getGoods_id());
                }
            });
            goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    openGoodsDetail(((GoodsEntity.GoodsWarp.Goods) adapter.getItem(position)).getGoods_id());
                }
            });
            // Load-more works on currentIndex, the visible tab: it marks the request as a
            // load-more, flags that tab as loading and bumps its page number before calling
            // loadGoods, so page 1 becomes 2.
            goodsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    Log.d("http", "onLoadMoreRequested: ");
                    loadingMore = true;
                    loadingPages.put(currentIndex, true);
                    pageNumbers.put(currentIndex, pageNumbers.get(currentIndex) + 1);
                    loadGoods();
                }
            }, null);
            goodsAdapters.add(goodsAdapter);
        }
        // The first response, held in goodsList, fills tab 0; clearing firstLoad sends later
        // responses straight to their tab's adapter.
        goodsAdapters.get(0).setNewData(goodsList);
        firstLoad = false;
    }


    private void initListeners() {

    }

    private void initPager() {
        rvpGoods.setNestedScrollingEnabled(false);
        rvpGoods.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvpGoods.setAdapter(pagerAdapter);
        rvpGoods.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // A page change records the tab left and the tab shown; a tab without a successful
                // load is flagged loading and requested from page 1.
                lastIndex = oldPosition;
                currentIndex = newPosition;
                if (!loadedPages.get(currentIndex, false)) {
                    loadingPages.put(currentIndex, true);
                    pageNumbers.put(currentIndex, 1);
                    loadGoods();
                }
            }
        });
    }

    /**
     * Category and page number come from currentIndex when the call is made. Until tab titles
     * exist the category is an empty string, and that response supplies the titles. The callbacks
     * use the index kept when the call is made, so results go to the page they were asked for.
     * Work runs on a new thread and results come back on the main thread, since the callbacks
     * touch adapters.
     */
    public void loadGoods() {
        final int index = currentIndex;
        disposables.add(
                apiFactory.create(GoodsApi.class)
                        .getHotGoods(
                                tabTitles.size() == 0 ? "" : tabTitles.get(currentIndex), pageNumbers.get
                                        (currentIndex), pageSize)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ResourceSubscriber<GoodsRezuEntity>() {

                            @Override
                            public void onNext(GoodsRezuEntity goodsRezuEntity) {
                                handleGoods(goodsRezuEntity);
                            }

                            // If the page left last still has a load flagged in progress, that
                            // flag is cleared, and a pending load-more footer on that page's
                            // adapter is completed. super.onStart() (the request) runs either
                            // way.
                            @Override
                            protected void onStart() {
                                if (loadingPages.get(lastIndex, false)) {
                                    Log.d("ResourceSubscriber", "onStart: ");
                                    loadingPages.put(lastIndex, false);
                                    if (loadingMore) {
                                        loadingMore = false;
                                        goodsAdapters.get(lastIndex).loadMoreComplete();
                                    }
                                    super.onStart();
                                } else {
                                    super.onStart();
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                t.printStackTrace();
                                // The loading flag is cleared for the tab this request was made
                                // for. A failed load-more steps the page number back, for example
                                // from 3 to 2, so the next attempt asks for page 3 again, and it
                                // shows the failure footer.
                                loadingPages.put(index, false);
                                if (loadingMore) {
                                    loadingMore = false;
                                    pageNumbers.put(index, pageNumbers.get(index) - 1);
                                    goodsAdapters.get(index).loadMoreFail();
                                }
                            }

                            @Override
                            public void onComplete() {
                                // Completion clears the loading flag of the tab captured when the
                                // request was made.
                                loadingPages.put(index, false);
                            }


                            /**
                             * 处理商品数据和标题数据
                             */
                            public void handleGoods(GoodsRezuEntity goodsRezuEntity) {
                                Log.d("ResourceSubscriber", "onNext: ");
                                if (goodsRezuEntity.getCode() == 0) {
                                    // On the first response, goods are only stored, because the
                                    // adapters are created further down in this same call.
                                    if (firstLoad) {
                                        goodsList = goodsRezuEntity.getData().getData();
                                    } else {
                                        // Page 1 replaces the list and turns load-more back on;
                                        // later pages append.
                                        if (pageNumbers.get(index) == 1) {
                                            goodsAdapters.get(index).setNewData(goodsRezuEntity.getData()
                                                    .getData());
                                            goodsAdapters.get(index).setEnableLoadMore(true);
                                        } else {
                                            goodsAdapters.get(index).addData(goodsRezuEntity.getData()
                                                    .getData());
                                        }
                                        // A short page ends paging, and the end footer is hidden
                                        // only on page 1 with under 5 items. Page 1 with 3 items
                                        // hides it, while page 1 with 7 or page 2 with 3 shows it.
                                        // A full page of 10 just completes the load-more.
                                        if (goodsRezuEntity.getData().getData().size() < pageSize) {
                                            goodsAdapters.get(index).loadMoreEnd(
                                                    pageNumbers.get(index) == 1 &&
                                                            goodsRezuEntity.getData().getData().size() < 5);
                                        } else {
                                            goodsAdapters.get(index).loadMoreComplete();
                                        }
                                    }
                                    loadedPages.put(index, true);
                                    // Titles are filled only from the first successful response;
                                    // that is when the per-tab adapters are built, the pager is
                                    // told its page count changed and the tabs are attached.
                                    if (tabTitles.size() == 0) {
                                        tabTitles.addAll(goodsRezuEntity.getData().getSearch());
                                        createAdapters(tabTitles.size());
                                        pagerAdapter.notifyDataSetChanged();
                                        setupTabs();
                                    }
                                } else {
                                    // A non-zero code shows the server message and, if a load-more
                                    // is pending, steps its page back and shows its failure footer.
                                    // loadedPages is left unset.
                                    Toast.makeText(GoodsRezuActivity.this, goodsRezuEntity.getMsg(), Toast
                                            .LENGTH_SHORT).show();
                                    if (loadingMore) {
                                        loadingMore = false;
                                        pageNumbers.put(index, pageNumbers.get(index) - 1);
                                        goodsAdapters.get(index).loadMoreFail();
                                    }
                                }
                            }
                        })

        );
    }


    @Override
    protected void onDestroy() {
        // Drops references to adapters, views and the decoration, then stops the banner's autoplay
        // and detaches its loader before the base class tears down.
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (goodsAdapters != null) {
            goodsAdapters.clear();
            goodsAdapters = null;
        }
        if (goodsAdapter != null) {
            goodsAdapter = null;
        }
        if (goodsRecycler != null) {
            goodsRecycler = null;
        }
        if (itemDecoration != null) {
            itemDecoration = null;
        }
        if (banner != null) {
            banner.stopAutoPlay();
            banner.setImageLoader(null);
        }
        super.onDestroy();
    }

    /**
     * Opens the detail screen, passing the goods id as the long extra goodsID.
     */
    private void openGoodsDetail(long goodsID) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("goodsID", goodsID);
        startActivity(intent);
    }

    public void loadAds() {
        // Ads are fetched on a new thread and handled on the main thread; errors are only printed,
        // and the banner is then never started.
        disposables.add(
                apiFactory.create(AdApi.class)
                        .getAdInfo(3)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ResourceSubscriber<AdInfoEntity>() {

                            @Override
                            public void onNext(AdInfoEntity adInfoEntity) {
                                handleAds(adInfoEntity);
                            }


                            @Override
                            public void onError(Throwable t) {
                                t.printStackTrace();
                            }

                            @Override
                            public void onComplete() {
                            }


                            /**
                             * 处理广告数据
                             */
                            public void handleAds(AdInfoEntity adInfoEntity) {
                                // Only a zero code starts the banner, with one image URL per ad in
                                // response order.
                                if (adInfoEntity.getCode() == 0) {
                                    ArrayList<String> images = new ArrayList<>();
                                    for (AdInfoEntity.AdInfo bannerAd : adInfoEntity.getData()) {
                                        images.add(bannerAd.getImage());
                                    }
                                    initBanner(images);
                                }
                            }
                        })
        );
    }

    /**
     * Pager adapter with one page per tab title; each page hosts a vertical list whose adapter
     * comes from goodsAdapters by page position.
     */
    public class RecyclerViewPagerAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements TabLayoutSupport
            .ViewPagerTabLayoutAdapter {


        public RecyclerViewPagerAdapter() {
            super(R.layout.activity_goods_rezu_item, tabTitles);
        }


        @Override
        protected void convert(BaseViewHolder helper, String item) {
            bindTab(helper, item);
        }


        /**
         * 绑定标题数据
         */
        protected void bindTab(BaseViewHolder helper, String item) {
            Log.d("GW", "helper.getLayoutPosition(): " + helper.getLayoutPosition());
            goodsRecycler = helper.getView(R.id.rv_goods_rezu);
            // Recycled page views keep their layout manager and decoration, so each is added only
            // when missing; otherwise decorations would stack up on every rebind.
            if (goodsRecycler.getLayoutManager() == null) {
                goodsRecycler.setLayoutManager(new LinearLayoutManager(GoodsRezuActivity.this));
            }
            if (goodsRecycler.getItemDecorationCount() == 0) {
                goodsRecycler.addItemDecoration(itemDecoration);
            }
            // Page position equals tab index, so this picks that tab's own adapter.
            goodsRecycler.setAdapter(goodsAdapters.get(helper.getLayoutPosition()));
        }


        /**
         * Supplies the tab labels that TabLayoutSupport puts on the strip.
         */
        @Override
        public String getPageTitle(int position) {
            return tabTitles.get(position);
        }

        /**
         * The page count follows tabTitles, so it stays zero until the titles arrive.
         */
        @Override
        public int getItemCount() {
            return tabTitles.size();
        }
    }

}
