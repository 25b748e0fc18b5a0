/*
 * Full-screen horizontal pager of star images passed in through the intent, with a dot indicator,
 * a caption for the current page and a title-bar action that opens the goods shown on that page.
 * onCreate reads the list first because the adapter is built on that same list, then attaches the
 * adapter to the pager, and only then connects the indicator to the pager. Page changes and photo
 * taps share two pieces of state: goodsId, which the title action reads when tapped, and
 * isBarsHidden, which toggleBars flips.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.allen.library.SuperTextView;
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

public class StarsActivity extends BaseActivity {
    @BindView(R.id.rvp_stars)
    RecyclerViewPager rvpStars;
    @BindView(R.id.ci_stars)
    CircleIndicator ciStars;
    @BindView(R.id.item_text_stars)
    TextView textStars;
    @BindView(R.id.item_text_stars_layout)
    LinearLayout textStarsLayout;

    /**
     * The same list object backs the adapter and is indexed by page position in the page listener,
     * so positions in both match.
     */
    List<HomeEntity.Home.StarListBean.ListBean> starList;
    BaseQuickAdapter<HomeEntity.Home.StarListBean.ListBean, BaseViewHolder> adapter;

    boolean isBarsHidden = false;
    int initialIndex = -1;
    /**
     * Stays -1 until a page with a goods id is shown. The title action reads it when tapped, so it
     * opens the goods of the page currently visible.
     */
    long goodsId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initAdapter();
        initPager();
        initIndicator();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_stars_detail;
    }

    private void initData() {
        // -1 means no "toIndex" extra was passed. With one above 0, the page listener sets the
        // "同款推荐" label again for the page scrolled to.
        initialIndex = getIntent().getIntExtra("toIndex", -1);
        // Missing extras give null, which is replaced by an empty list so the adapter still gets a
        // list; with an empty list no caption is set and goodsId stays -1.
        starList = getIntent().getParcelableArrayListExtra("StarListBeanListBean");
        if (starList == null) {
            starList = new ArrayList<>();
        }
        if (starList.size() > 0) {
            textStars.setText(starList.get(0).getText());
            goodsId = starList.get(0).getGoods_id();
        }
        // The label and icon show only for a first item with a goods id of 1 or more; the click
        // action is attached either way, for the pages the listener labels later.
        if (back != null) {
            if (goodsId >= 1) {
                back.setRightString("同款推荐");
                back.setRightTvDrawableLeft(getResources().getDrawable(R.mipmap.tongkuan));
            }
            back.setRightTvClickListener(new SuperTextView.OnRightTvClickListener() {
                @Override
                public void onClickListener() {
                    Intent intent = new Intent(StarsActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goodsID", goodsId);
                    startActivity(intent);
                }
            });
        }
    }

    private void initAdapter() {
        // The library calls convert for each item it binds, passing the item at that position in
        // starList.
        adapter = new BaseQuickAdapter<HomeEntity.Home.StarListBean.ListBean, BaseViewHolder>(R.layout.activity_home_stars_detail_item, starList) {

            @Override
            protected void convert(BaseViewHolder helper, HomeEntity.Home.StarListBean.ListBean item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder holder, HomeEntity.Home.StarListBean.ListBean item) {
                // Views are recycled between pages, so each bind loads the image into the photo
                // view again and attaches a new tap listener.
                imageLoader.loadImage(mContext, imageOptions.url(item.getImg()).imageView(holder.getView(R.id.item_image_stars)).build());
                ((PhotoView) holder.getView(R.id.item_image_stars)).setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        toggleBars();
                    }
                });
            }
        };
    }

    private void initPager() {
        rvpStars.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvpStars.setAdapter(adapter);
        rvpStars.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // newPosition indexes starList directly, so the caption and goods id always come
                // from the page now showing.
                textStars.setText(starList.get(newPosition).getText());
                goodsId = starList.get(newPosition).getGoods_id();
                // Ids below 1, including the default -1, hide the label and icon, which leaves
                // nothing to tap. The click action set in initData stays attached.
                if (goodsId < 1) {
                    back.setRightString("");
                    back.setRightTvDrawableLeft(null);
                } else {
                    back.setRightString("同款推荐");
                    back.setRightTvDrawableLeft(getResources().getDrawable(R.mipmap.tongkuan));
                }
                // Moving to another page brings hidden bars back into view.
                if (isBarsHidden)
                    toggleBars();
            }
        });
        // Position 0 is already the first page, so only positive indexes scroll. Example: toIndex
        // 3 opens on the fourth image.
        if (initialIndex > 0) rvpStars.scrollToPosition(initialIndex);
    }

    private void initIndicator() {
        ciStars.setRecyclerViewPager(rvpStars);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //标题栏以及底部提示栏的隐藏与显示动画
    private void toggleBars() {
        if (isBarsHidden) {
            // Moving both bars back to translation 0 returns them to their laid-out positions.
            back.animate().translationY(0);
            textStarsLayout.animate().translationY(0);
        } else {
            // Each bar slides off by its own measured height. Example: a 120 px title bar moves to
            // -120, fully above the screen, while the caption layout moves down by its height.
            back.animate().translationY(-back.getMeasuredHeight());
            textStarsLayout.animate().translationY(textStarsLayout.getMeasuredHeight());
        }
        // The flag flips right after the animation starts, so the next call plays the reverse
        // animation.
        isBarsHidden = !isBarsHidden;
    }
}
