/*
 * Builds a home screen from a scroll view whose header is an ad banner and whose body holds lists
 * of hot goods, new goods, stars and topics, plus a footer ad. onCreateView inflates everything
 * once and wires views, adapters and listeners in a fixed order. It then starts three independent
 * network requests whose replies fill the adapters, the banner and the footer, and only the home
 * request drives the loading layout. Banner and footer clicks go through handleLink, which maps a
 * link's m and c fields to an activity or a tab. Push messages arriving over EventBus are queued
 * in pushList and shown one at a time in a bulletin bar by an interval ticker, and the paused,
 * tipping and pushOffset fields let that ticker stop and resume where it left off.
 */
package com.garvatix.zuzuxia365.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.BrandActivity;
import com.garvatix.zuzuxia365.activity.BrandDetailActivity;
import com.garvatix.zuzuxia365.activity.DissertationActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailActivity;
import com.garvatix.zuzuxia365.activity.GoodsRezuActivity;
import com.garvatix.zuzuxia365.activity.GoodsRezuNewActivity;
import com.garvatix.zuzuxia365.activity.GoodsXinpinActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.activity.StarsActivity;
import com.garvatix.zuzuxia365.api.AdApi;
import com.garvatix.zuzuxia365.api.HomeApi;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.event.PushListWrapper;
import com.garvatix.zuzuxia365.entity.AdInfoEntity;
import com.garvatix.zuzuxia365.entity.GoodsDetailEntity;
import com.garvatix.zuzuxia365.entity.HomeEntity;
import com.garvatix.zuzuxia365.util.BannerImageLoader;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.LeftSpacingDecoration;
import com.garvatix.zuzuxia365.util.NetworkUtils;
import com.garvatix.zuzuxia365.util.OffsetItemDecoration;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.garvatix.zuzuxia365.widget.LayoutLoad;
import com.garvatix.zuzuxia365.widget.pullzoomview.PullToZoomScrollViewEx;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class HomeFragment extends Fragment {

    /**
     * Not bound by ButterKnife: initBanner inflates it from its own layout, and setupScrollView
     * installs it as the scroll view's header.
     */
    Banner banner;
    @BindView(R.id.bulletin_image)
    CircleImageView bulletinImage;
    @BindView(R.id.bulletin_text)
    TextView bulletinText;
    /**
     * Found inside contentView by initContentViews, so it stays null until that method runs; once
     * loadFooterAd succeeds, its tag carries the footer ad's link.
     */
    ImageView footerImage;
    View contentView;
    TextView rezuTitle;
    RecyclerView rezuList;
    TextView xinpinTitle;
    RecyclerView xinpinList;
    RecyclerView starsList;
    @BindView(R.id.home_scrollview)
    PullToZoomScrollViewEx homeScrollview;
    @BindView(R.id.layout_load)
    LayoutLoad layoutLoad;
    RecyclerViewPager topicPager;
    CircleIndicator topicIndicator;
    /**
     * Read from the application in onCreateView and kept current by onLoginEvent; handleLink
     * treats an empty value as logged out.
     */
    String token;
    /**
     * Set by loadAds in the same order as the banner's image URLs, so a banner click position
     * indexes straight into it.
     */
    ArrayList<AdInfoEntity.AdInfo> adInfos;

    BaseQuickAdapter<HomeEntity.Home.HotListBean, BaseViewHolder> hotAdapter;
    BaseQuickAdapter<HomeEntity.Home.NewListBean, BaseViewHolder> newAdapter;
    BaseQuickAdapter<HomeEntity.Home.StarListBean, BaseViewHolder> starsAdapter;
    BaseQuickAdapter<HomeEntity.Home.TopicListBean, BaseViewHolder> topicAdapter;

    /**
     * Kept across view recreation, so the layout, listeners and loaded data are built only once
     * per fragment instance.
     */
    private View rootView;
    /**
     * Loaded afresh each time startBulletinTicker runs; showBulletin compares the layout's current
     * animation against leaveAnimation by identity.
     */
    private Animation enterAnimation;
    private Animation leaveAnimation;

    /**
     * Queue of push messages for the bulletin bar. The ticker reads its size on every tick, so
     * entries added while it runs are shown too. It is cleared when the ticker reaches its end and
     * set to null in onDestroy, which stops a ticker that is still running.
     */
    private ArrayList<GoodsDetailEntity.GoodsDetail.PushListBean> pushList = new ArrayList<>();

    /**
     * Index of the first entry a restarted ticker should show. The interval counts from 0 again
     * after each restart, so the entry shown on a tick is the tick number plus this offset.
     */
    private int pushOffset = 0;
    /**
     * Set to true in onDestroyView. The ticker disposes itself on its next tick, and onResume
     * starts a new one.
     */
    private boolean paused = false;
    /**
     * True while a ticker is running, so onPushEvent does not start a second one.
     */
    private boolean tipping = false;

    Unbinder unbinder;
    /** The home, banner and footer requests, cancelled in onDestroy. */
    private ArrayList<Subscription> subscriptions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the inflated view is kept and reused when the fragment's view is recreated
        if (rootView == null) {
            // Inflated with a null parent because the container is supplied later. The EventBus
            // registration in this block runs once per instance, matching the single unregister in
            // onDestroy.
            rootView = inflater.inflate(R.layout.activity_home, null);
            unbinder = ButterKnife.bind(this, rootView);
            EventBus.getDefault().register(this);

            token = ((MyApplication) getActivity().getApplication()).getToken();
            setupLoadLayout();

            // Order matters. initContentViews must run before initBanner and initClickListeners,
            // which use footerImage and the title views it finds. The adapters must exist before
            // setupRecyclerViews attaches them. loadData goes last so that replies find everything
            // wired.
            initContentViews();
            initBanner();
            initClickListeners();
            initAdapters();
            setupRecyclerViews();
            setupScrollView();
            loadData();
        }

        // A View can have only one parent. A reused rootView that is still attached to the
        // previous container is detached before being returned, because adding it again would
        // throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * The three requests run independently and may arrive in any order; only loadHomeData changes
     * layoutLoad.
     */
    private void loadData() {
        loadHomeData();
        loadAds();
        loadFooterAd();
    }

    /**
     * Dispatches on the link's m field for the target area and on its c field for a list versus a
     * single item; a null link or an unlisted m does nothing. For example, m "goods_hot" with c
     * "list" opens the hot-goods list, while the same m with any other c and non-null params opens
     * GoodsDetailActivity for the params' id.
     */
    private void handleLink(AdInfoEntity.AdInfo.LinkBean link) {
        if (link == null) {
            return;
        }

        Intent intent;
        switch (link.getM()) {
            case "goods_hot":
                if ("list".equals(link.getC())) {
                    intent = new Intent(getActivity(), GoodsRezuActivity.class);
                    startActivity(intent);
                } else if (link.getParams() != null) {
                    intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    // The id is passed as a long under "goodsID", the same key and type that
                    // openGoodsDetail uses.
                    intent.putExtra("goodsID", Long.valueOf(link.getParams().getId()));
                    startActivity(intent);
                }
                break;

            case "goods_new":
                if ("list".equals(link.getC())) {
                    intent = new Intent(getActivity(), GoodsXinpinActivity.class);
                    startActivity(intent);
                } else if (link.getParams() != null) {
                    intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goodsID", Long.valueOf(link.getParams().getId()));
                    startActivity(intent);
                }
                break;

            case "goods":
                // Unlike the other list cases, the goods list is switched to as tab 1 of the host,
                // so the activity is cast to MainActivity instead of a new activity being started.
                if ("list".equals(link.getC())) {
                    ((MainActivity) getActivity()).setCurrentTab(1);
                } else if (link.getParams() != null) {
                    intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goodsID", Long.valueOf(link.getParams().getId()));
                    startActivity(intent);
                }
                break;

            case "topic":
                // Topics are only handled in their "info" form with params; other c values do
                // nothing.
                if ("info".equals(link.getC()) && link.getParams() != null) {
                    intent = new Intent(getActivity(), DissertationActivity.class);
                    intent.putExtra("dissertationId", link.getParams().getId());
                    startActivity(intent);
                }
                break;

            case "brand":
                if ("list".equals(link.getC())) {
                    intent = new Intent(getActivity(), BrandActivity.class);
                    startActivity(intent);
                } else if (link.getParams() != null) {
                    intent = new Intent(getActivity(), BrandDetailActivity.class);
                    intent.putExtra("brandId", link.getParams().getId());
                    startActivity(intent);
                }
                break;

            case "user":
                // Only c "login" is handled. With no token the login screen opens; otherwise the
                // host is switched to tab 3.
                if ("login".equals(link.getC())) {
                    if (TextUtils.isEmpty(token)) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        // already logged in: switch to tab 3
                        ((MainActivity) getActivity()).setCurrentTab(3);
                    }
                }
                break;
        }
    }

    private void setupLoadLayout() {
        // The loading state shows at once and is replaced when the home request completes or
        // fails.
        layoutLoad.showLoading();
        layoutLoad.setOnRetryListener(new LayoutLoad.OnRetryListener() {
            @Override
            public void onRetry() {
                // Without a network, the retry stops at the activity's wifi dialog and layoutLoad
                // keeps its current state. With a network, all three requests are sent again, not
                // only the home one.
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    ((BaseActivity) getActivity()).showWifiDialog();
                    return;
                }
                layoutLoad.showLoading();
                loadData();
            }
        });
    }

    private void initBanner() {
        banner = (Banner) getLayoutInflater().inflate(R.layout.activity_home_zoom, null, false);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Clicks are ignored until loadAds has stored the ad list; after that, the click
                // position is used directly as an index into adInfos.
                if (adInfos != null && adInfos.size() > 0) {
                    handleLink(adInfos.get(position).getLink());
                }
            }
        });
        footerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag stays null until loadFooterAd sets it, so clicks that come earlier do
                // nothing.
                if (v.getTag() != null) {
                    handleLink((AdInfoEntity.AdInfo.LinkBean) v.getTag());
                }
            }
        });
    }

    private void initContentViews() {
        // The content is inflated apart from rootView and later handed to the scroll view as its
        // scroll content, so its children are looked up here rather than bound by ButterKnife.
        contentView = getLayoutInflater().inflate(R.layout.activity_home_content, null, false);
        rezuTitle = contentView.findViewById(R.id.tv_rezu);
        rezuList = contentView.findViewById(R.id.rv_rezu);
        xinpinTitle = contentView.findViewById(R.id.tv_xinpin);
        xinpinList = contentView.findViewById(R.id.rv_xinpin);
        starsList = contentView.findViewById(R.id.rv_stars);
        topicPager = contentView.findViewById(R.id.rvp_zhuanti);
        topicIndicator = contentView.findViewById(R.id.ci_zhuanti);
        footerImage = contentView.findViewById(R.id.home_footer);
    }

    private void initClickListeners() {
        rezuTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodsRezuNewActivity.class);
                startActivity(intent);
            }
        });

        xinpinTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodsXinpinActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initAdapters() {
        // Each adapter delegates binding to a named helper and loads images through the host
        // activity's imageLoader, using options built from its imageOptions. Item clicks read the
        // bound bean back through adapter.getItem.
        hotAdapter = new BaseQuickAdapter<HomeEntity.Home.HotListBean, BaseViewHolder>(R.layout.activity_home_rezu_item) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.HotListBean item) {
                bindHotItem(helper, item);
            }

            protected void bindHotItem(BaseViewHolder helper, HomeEntity.Home.HotListBean item) {
                // Goods name, rent price and color count are set as text, and the goods image is
                // loaded into iv_rezu.
                helper.setText(R.id.tv_rezu_name, item.getGoods_name())
                        .setText(R.id.tv_rezu_price, item.getRent_price())
                        .setText(R.id.tv_rezu_color, item.getColor_sum());
                ((BaseActivity) getActivity()).imageLoader.loadImage(mContext,
                        ((BaseActivity) getActivity()).imageOptions
                                .url(item.getImg())
                                .imageView(helper.getView(R.id.iv_rezu))
                                .build());
            }
        };
        hotAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeEntity.Home.HotListBean entity = (HomeEntity.Home.HotListBean) adapter.getItem(position);
                openGoodsDetail(entity.getGoods_id());
            }
        });

        newAdapter = new BaseQuickAdapter<HomeEntity.Home.NewListBean, BaseViewHolder>(R.layout.activity_home_changxian_item) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.NewListBean item) {
                bindNewItem(helper, item);
            }

            // Loads the goods image and the poster's avatar, then sets the nickname, features and
            // remark; getUser must be non-null, as both the avatar and the nickname are read from
            // it.
            protected void bindNewItem(BaseViewHolder helper, HomeEntity.Home.NewListBean item) {
                ((BaseActivity) getActivity()).imageLoader.loadImage(mContext,
                        ((BaseActivity) getActivity()).imageOptions
                                .url(item.getImg())
                                .imageView(helper.getView(R.id.iv_changxian))
                                .build()
                );
                ((BaseActivity) getActivity()).imageLoader.loadImage(mContext,
                        ((BaseActivity) getActivity()).imageOptions
                                .url(item.getUser().getAvatar())
                                .imageView(helper.getView(R.id.tv_changxian_avtar))
                                .build()
                );
                helper.setText(R.id.tv_changxian_nickname, item.getUser().getNickname())
                        .setText(R.id.tv_changxian_features, item.getGoods_features())
                        .setText(R.id.tv_changxian_remark, item.getGoods_remark());
            }
        };
        newAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeEntity.Home.NewListBean entity = (HomeEntity.Home.NewListBean) adapter.getItem(position);
                openGoodsDetail(entity.getGoods_id());
            }
        });

        starsAdapter = new BaseQuickAdapter<HomeEntity.Home.StarListBean, BaseViewHolder>(R.layout.activity_home_stars_item) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.StarListBean item) {
                bindStarItem(helper, item);
            }

            // Only the first entry of the star's list is shown, as its cover, so every star item
            // needs a non-empty list.
            protected void bindStarItem(BaseViewHolder helper, HomeEntity.Home.StarListBean item) {
                ((BaseActivity) getActivity()).imageLoader.loadImage(mContext,
                        ((BaseActivity) getActivity()).imageOptions
                                .url(item.getList().get(0).getImg())
                                .imageView(helper.getView(R.id.iv_stars))
                                .build()
                );
            }
        };
        starsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // the first entry is the cover; the rest is passed on
                ArrayList<HomeEntity.Home.StarListBean.ListBean> listBeans = new ArrayList<>();
                // Copies entries from index 1 onwards. For a list of 4 entries, StarsActivity
                // receives the last 3 under "StarListBeanListBean".
                for (int i = 1; i < ((HomeEntity.Home.StarListBean) adapter.getItem(position)).getList().size(); i++) {
                    listBeans.add(((HomeEntity.Home.StarListBean) adapter.getItem(position)).getList().get(i));
                }
                Intent intent = new Intent(getActivity(), StarsActivity.class);
                intent.putParcelableArrayListExtra("StarListBeanListBean", listBeans);
                startActivity(intent);
            }
        });

        topicAdapter = new BaseQuickAdapter<HomeEntity.Home.TopicListBean, BaseViewHolder>(R.layout.activity_home_zhuanti_item) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.TopicListBean item) {
                bindTopicItem(helper, item);
            }

            protected void bindTopicItem(BaseViewHolder helper, HomeEntity.Home.TopicListBean item) {
                helper.setText(R.id.ename_zhuanti, item.getTitle())
                        .setText(R.id.desc_zhuanti, item.getText());
                ((BaseActivity) getActivity()).imageLoader.loadImage(mContext,
                        ((BaseActivity) getActivity()).imageOptions
                                .url(item.getImg())
                                .imageView(helper.getView(R.id.top_image_zhuanti))
                                .build()
                );
            }
        };
        topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeEntity.Home.TopicListBean entity = (HomeEntity.Home.TopicListBean) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), DissertationActivity.class);
                // The numeric id is turned into a String before being passed under
                // "dissertationId".
                intent.putExtra("dissertationId", "" + entity.getId());
                startActivity(intent);
            }
        });
    }

    private void setupRecyclerViews() {
        // One decoration instance with 8 dp of left spacing is shared by the hot and stars lists;
        // the new-goods list gets its own 12 dp offset decoration instead.
        LeftSpacingDecoration decoration = new LeftSpacingDecoration(DensityUtil.dpToPx(getActivity(), 8d));

        rezuList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rezuList.addItemDecoration(decoration);
        rezuList.setAdapter(hotAdapter);

        xinpinList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        xinpinList.addItemDecoration(new OffsetItemDecoration(DensityUtil.dpToPx(getActivity(), 12d), 0));
        xinpinList.setAdapter(newAdapter);

        starsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        starsList.addItemDecoration(decoration);
        starsList.setAdapter(starsAdapter);

        // The topic pager scrolls horizontally; topicIndicator is bound to it only after topic
        // data arrives in loadHomeData.
        topicPager.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        topicPager.setAdapter(topicAdapter);
    }

    private void setupScrollView() {
        // With zoom turned off, the banner acts as a plain header; the layout params below make it
        // the full screen width in pixels and 168 dp tall.
        homeScrollview.setZoomEnabled(false);
        homeScrollview.setZoomView(banner);
        homeScrollview.setScrollContentView(contentView);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, DensityUtil.dpToPx(getActivity(), 168d));
        homeScrollview.setHeaderLayoutParams(params);
    }

    public void loadHomeData() {
        ((BaseActivity) getActivity()).apiFactory.create(HomeApi.class)
                .getHome()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        subscriptions.add(s);
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(HomeEntity entity) {
                        handleHome(entity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        // Only this request switches layoutLoad to its error state, from which the
                        // retry listener in setupLoadLayout can reload.
                        layoutLoad.showError();
                    }

                    @Override
                    public void onComplete() {
                        // Completion shows the content even when the code was not 0 and no list
                        // was filled.
                        layoutLoad.showContent();
                    }

                    public void handleHome(HomeEntity entity) {
                        // A code other than 0 leaves the adapters unchanged. With code 0, each
                        // list replaces its adapter's data, and the indicator is bound to the
                        // pager only after the pager's data is set.
                        if (entity.getCode() == 0) {
                            hotAdapter.setNewData(entity.getData().getHot_list());
                            newAdapter.setNewData(entity.getData().getNew_list());
                            starsAdapter.setNewData(entity.getData().getStar_list());
                            topicAdapter.setNewData(entity.getData().getTopic_list());
                            topicIndicator.setRecyclerViewPager(topicPager);
                        }
                    }
                });
    }

    /**
     * Shared by the hot and new item clicks; it uses the same "goodsID" long extra as the detail
     * branches of handleLink.
     */
    private void openGoodsDetail(long goodsID) {
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("goodsID", goodsID);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay, stopped in onDestroyView, restarts here.
        if (banner != null) {
            banner.startAutoPlay();
        }
        // Restarts the bulletin ticker only if it was paused; pushList is null only after
        // onDestroy.
        if (paused && pushList != null) {
            paused = false;
            startBulletinTicker();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Banner autoplay stops along with the view.
        if (banner != null) {
            banner.stopAutoPlay();
        }
        // Marks the ticker as paused, so on its next tick it disposes itself and records in
        // pushOffset how far it got.
        if (!paused) {
            paused = true;
        }
    }

    @Override
    public void onDestroy() {
        Log.d("GW", "HomeFragment--onDestroy: ");
        // Pairs with the single register in onCreateView.
        EventBus.getDefault().unregister(this);
        // A reply still on its way would reach the adapters nulled below and a detached fragment.
        for (Subscription s : subscriptions) {
            s.cancel();
        }
        if (hotAdapter != null) {
            hotAdapter = null;
        }
        if (newAdapter != null) {
            newAdapter = null;
        }
        if (starsAdapter != null) {
            starsAdapter = null;
        }
        if (topicAdapter != null) {
            topicAdapter = null;
        }
        if (banner != null) {
            banner.stopAutoPlay();
            banner.setImageLoader(null);
        }
        // Setting the queue to null also makes a ticker that is still running dispose itself on
        // its next tick, and makes onPushEvent skip queuing.
        if (pushList != null) {
            pushList.clear();
            pushList = null;
        }
        super.onDestroy();
    }

    /**
     * Requests ads of type 1 for the banner. Failures are only printed, and the banner stays as it
     * was.
     */
    public void loadAds() {
        ((BaseActivity) getActivity()).apiFactory.create(AdApi.class)
                .getAdInfo(1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdInfoEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        subscriptions.add(s);
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(AdInfoEntity entity) {
                        handleAds(entity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleAds(AdInfoEntity entity) {
                        if (entity.getCode() == 0) {
                            // URLs are collected in the same order as adInfos, so banner positions
                            // line up with the stored ads; an empty list still reaches showBanner
                            // with no images.
                            ArrayList<String> urls = new ArrayList<>();
                            adInfos = entity.getData();
                            for (AdInfoEntity.AdInfo info : entity.getData()) {
                                urls.add(info.getImage());
                            }
                            showBanner(urls);
                        }
                    }
                });
    }

    /**
     * Requests ads of type 2 and uses only the first entry's image and link; an empty or failed
     * reply leaves the footer without an image or a tag.
     */
    public void loadFooterAd() {
        ((BaseActivity) getActivity()).apiFactory.create(AdApi.class)
                .getAdInfo(2)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdInfoEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        subscriptions.add(s);
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(AdInfoEntity entity) {
                        handleFooter(entity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleFooter(AdInfoEntity entity) {
                        if (entity.getCode() == 0 && entity.getData().size() > 0) {
                            ((BaseActivity) getActivity()).imageLoader.loadImage(
                                    footerImage.getContext(),
                                    ((BaseActivity) getActivity()).imageOptions
                                            .url(entity.getData().get(0).getImage())
                                            .imageView(footerImage)
                                            .build()
                            );
                            footerImage.setTag(entity.getData().get(0).getLink());
                        }
                    }
                });
    }


    private void showBanner(ArrayList<String> urls) {
        // The image loader wraps the host's imageLoader and imageOptions. It is set before
        // setImages and start so the banner has a loader when it renders the new list.
        banner.setImageLoader(new BannerImageLoader(
                ((BaseActivity) getActivity()).imageLoader,
                ((BaseActivity) getActivity()).imageOptions
        ));
        banner.setImages(urls);
        banner.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(AccountWrapper event) {
        // A null account means logged out; the token then becomes empty, so a login link in
        // handleLink opens LoginActivity again.
        if (event.account != null) {
            token = event.account.getToken();
        } else {
            token = "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEvent(PushListWrapper event) {
        // Null or empty lists are ignored. While a ticker runs, new entries simply join the queue;
        // while paused, they wait for onResume to restart the ticker.
        if (event.pushList != null && event.pushList.size() > 0) {
            if (pushList != null) {
                pushList.addAll(event.pushList);
            }
            Log.d("aLong", "pause: " + paused + ",tiping: " + tipping);
            if (paused || tipping) {
                return;
            }
            startBulletinTicker();
        }
    }

    private void startBulletinTicker() {
        // Set before subscribing, so a push that arrives before the first tick does not start a
        // second ticker.
        tipping = true;
        enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bulletin_enter);
        enterAnimation.setFillAfter(true);
        leaveAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bulletin_leave);
        leaveAnimation.setFillAfter(true);
        // The first tick fires 2 seconds after subscribing, then one fires every 11 seconds. With
        // 3 queued entries and offset 0, entries 0, 1 and 2 show at 2, 13 and 24 seconds. Tick 3
        // at 35 seconds finds the size equal to 3, so it stops, clears the queue and hides the
        // bar.
        Observable.interval(2, 11, TimeUnit.SECONDS)
                .take(Integer.MAX_VALUE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long tick) {
                        if (bulletinLayout != null && pushList != null) {
                            if (paused) {
                                // remember how far the list was shown, to continue on resume
                                disposable.dispose();
                                // Example: if paused at tick 4 with offset 0, the offset becomes
                                // 4. Entry 4 was not shown, so tick 0 of the restarted interval
                                // shows it.
                                pushOffset += tick.intValue();
                                return;
                            }
                            // Reaching the end of the queue ends the run: the offset resets, the
                            // queue empties, the bar hides and tipping clears, so the next push
                            // starts a fresh ticker.
                            if (pushList.size() == tick.intValue() + pushOffset) {
                                disposable.dispose();
                                pushOffset = 0;
                                pushList.clear();
                                tipping = false;
                                bulletinLayout.setVisibility(View.GONE);
                            } else if (pushList.size() > tick.intValue() + pushOffset) {
                                // A size larger than the index means the entry exists; a smaller
                                // size, after the queue was cleared elsewhere, shows nothing on
                                // this tick.
                                showBulletin(pushList.get(tick.intValue() + pushOffset));
                            }
                        } else {
                            // The bar or the queue is gone, the queue having been nulled in
                            // onDestroy, so the ticker stops.
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing tipping on error lets a later push start a new ticker.
                        tipping = false;
                    }

                    @Override
                    public void onComplete() {
                        // Reached only after take's bound of ticks, which also hides the bar and
                        // clears tipping.
                        if (bulletinLayout != null) {
                            bulletinLayout.setVisibility(View.GONE);
                        }
                        tipping = false;
                    }
                });
    }

    @BindView(R.id.bulletin_layout)
    LinearLayout bulletinLayout;

    private void showBulletin(GoodsDetailEntity.GoodsDetail.PushListBean bean) {
        if (bulletinLayout != null) {
            ((BaseActivity) getActivity()).imageLoader.loadImage(
                    getActivity(),
                    ((BaseActivity) getActivity()).imageOptions.url(bean.getAvatar()).imageView(bulletinImage).build()
            );
            bulletinText.setText(bean.getContent());
            // With fillAfter set, the leave animation stays attached after it ends, keeping the
            // bar in its left state, so it is cleared before the bar is shown and the enter
            // animation starts.
            if (bulletinLayout.getAnimation() == leaveAnimation) {
                bulletinLayout.clearAnimation();
            }
            bulletinLayout.setVisibility(View.VISIBLE);
            bulletinLayout.startAnimation(enterAnimation);
            // After 5 seconds the enter animation is cleared and the leave animation plays, so
            // each entry stays on screen for about 5 seconds of its 11-second slot. The null
            // checks cover the layout being gone by then.
            bulletinLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bulletinLayout != null) {
                        bulletinLayout.clearAnimation();
                    }
                    if (bulletinLayout != null) {
                        bulletinLayout.startAnimation(leaveAnimation);
                    }
                }
            }, 5000L);
        }
    }
}
