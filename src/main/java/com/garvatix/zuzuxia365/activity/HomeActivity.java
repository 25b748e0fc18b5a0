/*
 * Builds the home screen: a pull-to-zoom scroll view whose zoomable header and scrolling body are
 * inflated from separate layouts, with five horizontal image strips and a paged topic carousel in
 * the body. onCreate runs a fixed chain: inflate views, look up their children, wire title clicks,
 * create adapters, attach adapters and layout managers, install the header, then fetch data.
 * loadHomeData fetches the home payload off the main thread and hands it to bindHome on the main
 * thread, which fills every adapter from that one payload. The view fields and adapters are shared
 * state that must all exist before any data arrives.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.HomeApi;
import com.garvatix.zuzuxia365.entity.HomeEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.LeftSpacingDecoration;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.garvatix.zuzuxia365.widget.pullzoomview.PullToZoomScrollViewEx;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;


import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class HomeActivity extends BaseActivity {

    /**
     * Filled in by HomeActivity_ViewBinding rather than by a lookup in this class, and initHeader
     * needs it to be set before it runs.
     */
    @BindView(R.id.home_scrollview)
    PullToZoomScrollViewEx homeScrollview;

    //头部缩放图
    View zoomView;
    //内容视图
    View contentView;

    //优惠券
    RecyclerView couponRecycler;
    /**
     * Adapter for the coupon strip, which has no title view and no click handling in this class.
     */
    BaseQuickAdapter<HomeEntity.Home.RegCouponBean, BaseViewHolder> couponAdapter;

    //热租
    TextView rezuTitle;
    RecyclerView rezuRecycler;
    BaseQuickAdapter<HomeEntity.Home.HotListBean, BaseViewHolder> hotAdapter;

    //新品
    TextView xinpinTitle;
    RecyclerView xinpinRecycler;
    BaseQuickAdapter<HomeEntity.Home.NewListBean, BaseViewHolder> newAdapter;

    //品牌街
    TextView pinpaijieTitle;
    RecyclerView pinpaijieRecycler;
    BaseQuickAdapter<HomeEntity.Home.BrandListBean, BaseViewHolder> brandAdapter;

    //明星同款
    RecyclerView starsRecycler;
    BaseQuickAdapter<HomeEntity.Home.StarListBean, BaseViewHolder> starAdapter;

    //专题
    RecyclerViewPager zhuantiPager;
    BaseQuickAdapter<HomeEntity.Home.TopicListBean, BaseViewHolder> topicAdapter;

    /**
     * Page dots for the topic pager; it is linked to zhuantiPager only in bindHome, after a
     * successful load.
     */
    CircleIndicator indicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: contentView's children must be found before the listener and recycler
        // setup touch them, adapters must exist before initRecyclerViews attaches them, and
        // zoomView must exist before initHeader installs it.
        initZoomView();
        initContentView();
        initListeners();
        initAdapters();
        initRecyclerViews();
        initHeader();
        // Data is requested last, so bindHome finds every adapter already attached to its view.
        loadHomeData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    private void initZoomView() {
        // Inflated with no parent, so it is not shown until initHeader passes it to
        // homeScrollview.
        zoomView = getLayoutInflater().inflate(R.layout.activity_home_zoom, null, false);
    }

    private void initContentView() {
        // Children are looked up on contentView rather than on the activity, because this layout
        // is not in the activity layout until initHeader adds it to the scroll view.
        contentView = getLayoutInflater().inflate(R.layout.activity_home_content, null, false);
        couponRecycler = contentView.findViewById(R.id.rv_youhuijuan);
        rezuTitle = contentView.findViewById(R.id.tv_rezu);
        rezuRecycler = contentView.findViewById(R.id.rv_rezu);
        xinpinTitle = contentView.findViewById(R.id.tv_xinpin);
        xinpinRecycler = contentView.findViewById(R.id.rv_xinpin);
        pinpaijieTitle = contentView.findViewById(R.id.tv_pinpaijie);
        pinpaijieRecycler = contentView.findViewById(R.id.rv_pinpaijie);
        starsRecycler = contentView.findViewById(R.id.rv_stars);
        zhuantiPager = contentView.findViewById(R.id.rvp_zhuanti);
        indicator = contentView.findViewById(R.id.ci_zhuanti);
    }

    private void initListeners() {

        // Only three section titles open full lists; the coupon and star strips have no title link
        // here.
        rezuTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, GoodsRezuActivity.class);
                startActivity(intent);
            }
        });

        xinpinTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, GoodsXinpinActivity.class);
                startActivity(intent);
            }
        });

        pinpaijieTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, BrandActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initAdapters() {
        // Each adapter's convert delegates to a bind helper that loads the bean's image URL into
        // the row's image view through the inherited imageLoader and imageOptions, which this
        // class does not declare.
        couponAdapter = new BaseQuickAdapter<HomeEntity.Home.RegCouponBean, BaseViewHolder>(R.layout.activity_home_youhuijuan_item) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.RegCouponBean item) {
                bind(helper, item);
            }

            protected void bind(BaseViewHolder helper, HomeEntity.Home.RegCouponBean bean) {
                imageLoader.loadImage(mContext, imageOptions.url(bean.getImg()).imageView(helper.getView(R.id.item_iv)).build());
            }
        };

        hotAdapter = new BaseQuickAdapter<HomeEntity.Home.HotListBean, BaseViewHolder>(R.layout.activity_home_rezu_item) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.HotListBean item) {
                bind(helper, item);
            }

            protected void bind(BaseViewHolder helper, HomeEntity.Home.HotListBean bean) {
                imageLoader.loadImage(mContext, imageOptions.url(bean.getImg()).imageView(helper.getView(R.id.iv_rezu)).build());
            }
        };

        newAdapter = new BaseQuickAdapter<HomeEntity.Home.NewListBean, BaseViewHolder>(R.layout.activity_home_changxian_item) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.NewListBean item) {
                bind(helper, item);
            }

            protected void bind(BaseViewHolder helper, HomeEntity.Home.NewListBean bean) {
                imageLoader.loadImage(mContext, imageOptions.url(bean.getImg()).imageView(helper.getView(R.id.iv_changxian)).build());
            }
        };

        brandAdapter = new BaseQuickAdapter<HomeEntity.Home.BrandListBean, BaseViewHolder>(R.layout.activity_home_pingpaijie_item) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.BrandListBean item) {
                bind(helper, item);
            }

            protected void bind(BaseViewHolder helper, HomeEntity.Home.BrandListBean bean) {
                // Brand rows show the brand's top image, taken from getTop_img rather than getImg.
                imageLoader.loadImage(mContext, imageOptions.url(bean.getTop_img()).imageView(helper.getView(R.id.iv_pingpaijie)).build());
            }
        };

        starAdapter = new BaseQuickAdapter<HomeEntity.Home.StarListBean, BaseViewHolder>(R.layout.activity_home_stars_item) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.StarListBean item) {
                bind(helper, item);
            }

            protected void bind(BaseViewHolder helper, HomeEntity.Home.StarListBean bean) {
                // Each star entry shows the image of the first item in its inner list, so that
                // list must hold at least one element or binding throws.
                imageLoader.loadImage(mContext, imageOptions.url(bean.getList().get(0).getImg()).imageView(helper.getView(R.id.iv_stars)).build());
            }
        };

        starAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The whole inner list of the tapped star entry goes to StarsActivity as
                // parcelable extras, not just the picture shown in the strip.
                Intent intent = new Intent(HomeActivity.this, StarsActivity.class);
                // StarsActivity reads the list under this same extra key.
                intent.putParcelableArrayListExtra("StarListBeanListBean", ((HomeEntity.Home.StarListBean) adapter.getItem(position)).getList());
                startActivity(intent);
            }
        });

        topicAdapter = new BaseQuickAdapter<HomeEntity.Home.TopicListBean, BaseViewHolder>(R.layout.activity_home_zhuanti_item) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.TopicListBean item) {
                bind(helper, item);
            }

            protected void bind(BaseViewHolder helper, HomeEntity.Home.TopicListBean bean) {

                // Topic pages carry title and description text as well as the image; setText
                // returns the helper, so the two calls chain.
                helper.setText(R.id.ename_zhuanti, bean.getTitle()).setText(R.id.desc_zhuanti, bean.getText());

                imageLoader.loadImage(mContext, imageOptions.url(bean.getImg()).imageView(helper.getView(R.id.top_image_zhuanti)).build());
            }
        };
    }


    private void initRecyclerViews() {
        // One decoration instance adds an 8dp left gap, converted to pixels for this screen, to
        // all five strips; the topic pager gets no decoration, so its pages sit flush.
        LeftSpacingDecoration spacingDecoration = new LeftSpacingDecoration(DensityUtil.dpToPx(this, 8d));

        couponRecycler.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
        couponRecycler.addItemDecoration(spacingDecoration);
        couponRecycler.setAdapter(couponAdapter);

        rezuRecycler.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rezuRecycler.addItemDecoration(spacingDecoration);
        rezuRecycler.setAdapter(hotAdapter);

        xinpinRecycler.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
        xinpinRecycler.addItemDecoration(spacingDecoration);
        xinpinRecycler.setAdapter(newAdapter);

        pinpaijieRecycler.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
        pinpaijieRecycler.addItemDecoration(spacingDecoration);
        pinpaijieRecycler.setAdapter(brandAdapter);

        starsRecycler.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
        starsRecycler.addItemDecoration(spacingDecoration);
        starsRecycler.setAdapter(starAdapter);

        zhuantiPager.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
        zhuantiPager.setAdapter(topicAdapter);
    }


    private void initHeader() {
        // The zoom view becomes the stretchable header and contentView the scrolling body; both
        // were inflated without a parent so they can be placed here.
        homeScrollview.setZoomView(zoomView);
        homeScrollview.setScrollContentView(contentView);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Header height is derived from the full screen width: for a 1080 px wide screen, 1080 /
        // 16f * 9 = 607.5, which the cast cuts to 607 px.
        int width = metrics.widthPixels;

        // header keeps a 16:9 aspect ratio
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width / 16f * 9));
        homeScrollview.setHeaderLayoutParams(params);
    }

    public void loadHomeData() {
        // The request runs on a new thread and results are delivered on the main thread, so
        // bindHome can touch views and adapters directly.
        apiFactory.create(HomeApi.class)
                .getHome()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Unbounded demand, so every emitted HomeEntity reaches onNext without
                        // further requests.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(HomeEntity homeEntity) {
                        bindHome(homeEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the adapters keep whatever data they had,
                        // which is none on the first load.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void bindHome(HomeEntity homeEntity) {
        // A code of 0 is taken as success; any other code leaves all six sections unchanged and
        // skips linking the indicator.
        if (homeEntity.getCode() == 0) {
            // All six sections are replaced together from the same payload, each setNewData
            // swapping in the new list for the adapter's old one.
            couponAdapter.setNewData(homeEntity.getData().getReg_coupon());
            hotAdapter.setNewData(homeEntity.getData().getHot_list());
            newAdapter.setNewData(homeEntity.getData().getNew_list());
            brandAdapter.setNewData(homeEntity.getData().getBrand_list());
            starAdapter.setNewData(homeEntity.getData().getStar_list());
            topicAdapter.setNewData(homeEntity.getData().getTopic_list());

            // Linked after the topic list is set, and again on every successful load.
            indicator.setRecyclerViewPager(zhuantiPager);
        }
    }

}
