/*
 * Shows a horizontally paged set of goods images passed in through the launching Intent,
 * optionally starting at a requested position, with a circle indicator tracking the page. onCreate
 * reads the extras, builds an adapter over the list, attaches that adapter to the pager and then
 * links the indicator, and each step depends on the one before it. Tapping any image finishes the
 * activity.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.ImageView;

import butterknife.BindView;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.entity.HomeEntity;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailImageActivity extends BaseActivity {


    @BindView(R.id.rvp_goods)
    RecyclerViewPager rvp_goods;

    @BindView(R.id.ci_goods)
    CircleIndicator ci_goods;

    List<HomeEntity.Home.StarListBean.ListBean> goodsList;

    BaseQuickAdapter<HomeEntity.Home.StarListBean.ListBean, BaseViewHolder> imageAdapter;

    /**
     * Starting page taken from the Intent; -1 means no position was given.
     */
    int toIndex = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initAdapter, which wraps goodsList, and the pager needs
        // its adapter before the indicator is attached to it.
        readIntentExtras();
        initAdapter();
        setupRecyclerView();
        setupIndicator();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_detail_image;
    }

    private void readIntentExtras() {
        toIndex = getIntent().getIntExtra("toIndex", -1);
        goodsList = getIntent().getParcelableArrayListExtra("StarListBeanListBean");
        // A missing extra becomes an empty list, so the adapter always has a list to wrap and
        // simply shows no pages.
        if (goodsList == null)
            goodsList = new ArrayList<>();
    }

    private void initAdapter() {
        imageAdapter = new BaseQuickAdapter<HomeEntity.Home.StarListBean.ListBean, BaseViewHolder>(R.layout.activity_goods_detail_image_item, goodsList) {
            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.StarListBean.ListBean item) {
                bindItem(helper,item);
            }

            // Loads the item's image URL into the PhotoView through imageLoader, using a request
            // built from imageOptions, and then sets the tap listener on that same view.
            protected void bindItem(BaseViewHolder helper,HomeEntity.Home.StarListBean.ListBean image) {
                imageLoader.loadImage(mContext, imageOptions.
                        url(image.getImg()).
                        imageView(helper.getView(R.id.item_image_goods)).
                        build());
                // a tap on the photo closes the viewer
                ((PhotoView) helper.getView(R.id.item_image_goods)).setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        finish();
                    }
                });
            }
        };
    }

    private void setupRecyclerView() {
        rvp_goods.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvp_goods.setAdapter(imageAdapter);
        // Only positive indexes scroll: with toIndex 3 the pager opens on the fourth image, while
        // 0 and the -1 default both leave it on the first page, where it already starts.
        if(toIndex > 0) rvp_goods.scrollToPosition(toIndex);
    }


    private void setupIndicator() {
        ci_goods.setRecyclerViewPager(rvp_goods);
    }
}
