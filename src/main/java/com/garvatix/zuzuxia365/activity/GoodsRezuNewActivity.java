/*
 * Shows an ad banner over a tab strip and a fragment pager of goods categories. Creation starts
 * two independent requests. Ads start the banner when they arrive, and a goods request, of which
 * only the category list is used here, drives the rest of setup. Once categories arrive, the tab
 * strip is attached to the pager, one fragment is made per category, and an adapter serving those
 * fragments is set on the pager. Until that response succeeds, the pager has no adapter.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import butterknife.BindView;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.AdApi;
import com.garvatix.zuzuxia365.api.GoodsApi;
import com.garvatix.zuzuxia365.entity.AdInfoEntity;
import com.garvatix.zuzuxia365.entity.GoodsRezuEntity;
import com.garvatix.zuzuxia365.fragment.GoodsRezuFragment;
import com.garvatix.zuzuxia365.util.BannerImageLoader;
import com.youth.banner.Banner;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;

public class GoodsRezuNewActivity extends BaseActivity {

    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.tl_goods)
    TabLayout tlGoods;
    @BindView(R.id.container_vp)
    ViewPager containerVp;
    /**
     * Category titles in tab order, filled once from the tab request.
     */
    ArrayList<String> tabTitles;
    /**
     * One fragment per title in the same order as tabTitles; the adapter hands these instances to
     * the pager.
     */
    ArrayList<GoodsRezuFragment> fragments;
    FragmentTabAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // Both lists must exist before the requests go out, because the tab response fills
        // tabTitles and setupViews fills fragments.
        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();
        loadAds();
        loadTabs();
    }

    private void setupViews(){
        setupTabLayout();
        // Fragments are built before the adapter is set, since getCount reads fragments.size()
        // once the adapter is attached.
        createFragments();
        createPagerAdapter();
        bindPagerAdapter();
    }

    private void createPagerAdapter() {
        pagerAdapter = new FragmentTabAdapter();
    }

    private void bindPagerAdapter() {
        containerVp.setAdapter(pagerAdapter);
    }

    private void setupTabLayout() {
        tlGoods.setupWithViewPager(containerVp);
    }

    private void createFragments() {
        // Each fragment is created from its category title.
        for (String string: tabTitles){
            fragments.add(GoodsRezuFragment.newInstance(string));
        }

    }

    private void initBanner(ArrayList<String> images) {
        banner.setImageLoader(new BannerImageLoader(imageLoader, imageOptions));
        banner.setImages(images);
        banner.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_rezu_new_2nd;
    }


    @Override
    protected void onDestroy() {
        // Clears the lists, drops the adapter, then stops the banner and detaches its loader
        // before the base class tears down.
        if (tabTitles != null) {
            tabTitles.clear();
            tabTitles = null;
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (banner != null) {
            banner.stopAutoPlay();
            banner.setImageLoader(null);
        }
        super.onDestroy();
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

    public void loadTabs() {
        // Asks for page 1 of a fixed category with page size 0; only the category list of the
        // response is used.
        disposables.add(
                apiFactory.create(GoodsApi.class)
                        .getHotGoods(
                                "toubu", 1, 0)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ResourceSubscriber<GoodsRezuEntity>() {

                            @Override
                            public void onNext(GoodsRezuEntity goodsRezuEntity) {
                                handleGoods(goodsRezuEntity);
                            }

                            @Override
                            public void onError(Throwable t) {
                                t.printStackTrace();
                            }

                            @Override
                            public void onComplete() {
                            }


                            /**
                             * 处理标题数据
                             */
                            public void handleGoods(GoodsRezuEntity goodsRezuEntity) {
                                if (goodsRezuEntity.getCode() == 0) {
                                    // Titles are taken only once, so a later successful response
                                    // leaves the tabs as they are.
                                    if (tabTitles.size() == 0) {
                                        tabTitles.addAll(goodsRezuEntity.getData().getSearch());
                                        setupViews();
                                    }
                                } else {
                                    // A non-zero code shows the server message and leaves the
                                    // pager without an adapter.
                                    Toast.makeText(GoodsRezuNewActivity.this, goodsRezuEntity.getMsg(), Toast
                                            .LENGTH_SHORT).show();
                                }
                            }
                        })

        );
    }

    /**
     * Serves the prebuilt fragments through the activity's support fragment manager; the count and
     * titles come from the lists filled by the tab request.
     */
    public class FragmentTabAdapter extends FragmentStatePagerAdapter {

        public FragmentTabAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives the TabLayout the title for the tab at that position.
            return tabTitles.get(position);
        }
    }
}
