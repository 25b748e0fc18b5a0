/*
 * Shows a topic page: a WebView renders the topic's content page, and a two-column grid lists its
 * goods. onCreate reads the topic id, configures the WebView, builds the goods adapter and grid,
 * then requests the topic. A successful response starts loading the content URL and stores the
 * goods in goodsList. onPageFinished then hands that list to the adapter, so goods appear once the
 * page has loaded. Tapping an item opens GoodsDetailActivity, and onDestroy tears down the WebView
 * before the activity goes away.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.TopicApi;
import com.garvatix.zuzuxia365.entity.DissertationEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.GridSpacingDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

public class DissertationActivity extends BaseActivity {

    @BindView(R.id.rv_zhuanti) RecyclerView rvZhuanti;
    @BindView(R.id.aw) WebView wv;
    @BindView(R.id.web_content) LinearLayout webContent;

    String dissertationId;
    BaseQuickAdapter<DissertationEntity.Dissertation.GoodsListBean, BaseViewHolder> goodsAdapter;
    /**
     * Filled by the topic response and read by onPageFinished, which makes it the only link
     * between the request and the grid.
     */
    List<DissertationEntity.Dissertation.GoodsListBean> goodsList;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readDissertationId();
        setupWebView();
        setupGoodsAdapter();
        setupRecyclerView();
        loadDissertation();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_zhuanti_detail;
    }

    private void readDissertationId() {
        dissertationId = getIntent().getStringExtra("dissertationId");
    }

    private void setupWebView() {
        WebSettings webSettings = wv.getSettings();
        // Wide viewport together with overview mode fits the page's width to the screen, and the
        // content page is allowed to run JavaScript.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // only show real page titles, not URLs
                if (!title.contains(".html") && !title.contains("api/topic") && !title.contains("www.shop.example")) {
                    back.setCenterString(title);
                }
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            // May run once per page load, and each time it resets the grid to the same goodsList.
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Although handleResult calls loadUrl before it assigns goodsList, this callback
                // comes later on the main thread, so the list is set by then.
                goodsAdapter.setNewData(goodsList);
            }
        });
    }

    private void setupGoodsAdapter() {
        goodsAdapter = new BaseQuickAdapter<DissertationEntity.Dissertation.GoodsListBean, BaseViewHolder>(R.layout.activity_goods_item) {
            @Override
            protected void convert(BaseViewHolder helper, DissertationEntity.Dissertation.GoodsListBean item) {
                bindGoods(helper, item);
            }

            protected void bindGoods(BaseViewHolder helper, DissertationEntity.Dissertation.GoodsListBean item) {
                imageLoader.loadImage(mContext, imageOptions.url(item.getGoods_img()).imageView(helper.getView(R.id.item_pic)).build());
                helper.setText(R.id.item_brand, item.getBrand_name());
                helper.setText(R.id.item_goods, item.getCrowd());
                // The rent text puts price and day count into the yuantianss string resource.
                helper.setText(R.id.item_rent, getString(R.string.yuantianss, item.getRent_price(), item.getRent_day()));
                helper.setGone(R.id.item_like, false); // hide the like view
            }
        };
        goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The goods id goes to GoodsDetailActivity under the key goodsID.
                openGoodsDetail(((DissertationEntity.Dissertation.GoodsListBean) adapter.getItem(position)).getGoods_id());
            }
        });
    }

    private void openGoodsDetail(long goodsId) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("goodsID", goodsId);
        startActivity(intent);
    }

    private void setupRecyclerView() {
        rvZhuanti.setLayoutManager(new GridLayoutManager(this, 2));
        rvZhuanti.addItemDecoration(new GridSpacingDecoration(0, DensityUtil.dpToPx(this, 8.)));
        rvZhuanti.setAdapter(goodsAdapter);
        // With nested scrolling off, the grid does not run its own nested scroll and leaves
        // scrolling to its parent.
        rvZhuanti.setNestedScrollingEnabled(false);
    }

    /**
     * The request uses dissertationId as read from the Intent, which is null if the extra was
     * absent.
     */
    public void loadDissertation() {
        disposables.add(apiFactory.create(TopicApi.class)
                .getTopicInfo(dissertationId)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<DissertationEntity>() {
                    @Override public void onComplete() {

                    }

                    @Override public void onError(Throwable t) {
                        // Errors are only logged, so the page stays blank with no message.
                        t.printStackTrace();
                    }

                    @Override public void onNext(DissertationEntity dissertationEntity) {
                        handleResult(dissertationEntity);
                    }

                    public void handleResult(DissertationEntity entity) {
                        if (entity.getCode() == 0) {
                            wv.loadUrl(entity.getData().getContent_url());
                            goodsList = entity.getData().getGoods_list();
                        } else {
                            Toast.makeText(DissertationActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    @Override protected void onDestroy() {
        if (wv != null) {
            // The WebView is detached first and then stopped, has JavaScript turned off, loses its
            // history and children, and is destroyed last.
            ViewParent parent = wv.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(wv);
            }
            wv.stopLoading();
            wv.getSettings().setJavaScriptEnabled(false);
            wv.clearHistory();
            wv.removeAllViews();
            wv.destroy();
        }
        // The adapter reference is dropped before the activity itself is destroyed.
        if (goodsAdapter != null) {
            goodsAdapter = null;
        }
        super.onDestroy();
    }
}
