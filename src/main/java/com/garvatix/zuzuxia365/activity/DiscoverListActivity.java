/*
 * Shows the signed-in user's own discover posts in a two-column staggered grid, loaded ten at a
 * time. onCreate reads the token, works out the column image width, builds the adapter, attaches
 * it to the RecyclerView and requests page 1. After that, the adapter's load-more callback
 * advances page and calls loadData again. loadData's subscriber fills the two header counters,
 * replaces the list on page 1 and appends on later pages. When a later page fails, it steps page
 * back so the next load-more asks for the same page, which makes page the state these callbacks
 * share.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.DiscoverApi;
import com.garvatix.zuzuxia365.entity.CommentDetailEntity;
import com.garvatix.zuzuxia365.entity.DisscoverEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.GridSpacingDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

public class DiscoverListActivity extends BaseActivity {

    @BindView(R.id.yifa) TextView yifa;
    @BindView(R.id.beizan) TextView beizan;
    @BindView(R.id.discover_rv) RecyclerView discoverRv;

    /**
     * page is 1-based and always points at the page last requested; pageSize is also the threshold
     * for deciding that the list has ended.
     */
    int pageSize = 10, page = 1, imageWidth;

    String token;

    BaseQuickAdapter<CommentDetailEntity.CommentDetail, BaseViewHolder> discoverAdapter;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (title != null) title.setText(R.string.wodefaxian);
        token = ((MyApplication) getApplication()).getToken();
        // Column width is half of the screen width left after 24dp of spacing; for example, 1080px
        // with dpToPx(24) = 72 gives (1080 - 72) / 2 = 504px.
        imageWidth = (DensityUtil.getScreenWidth(this) - DensityUtil.dpToPx(this, 24d)) / 2;

        // The adapter must exist before initRecyclerView attaches it and before the loadData
        // result calls setNewData or addData on it.
        initAdapter();
        initRecyclerView();
        loadData();
    }

    @Override public int getLayoutId() {
        return R.layout.activity_discover_list;
    }

    private void initAdapter() {
        discoverAdapter = new BaseQuickAdapter<CommentDetailEntity.CommentDetail, BaseViewHolder>(R.layout.activity_home_appreciate_discover) {
            @Override protected void convert(BaseViewHolder helper, CommentDetailEntity.CommentDetail item) {
                bindDiscover(helper, item);
            }

            protected void bindDiscover(BaseViewHolder helper, CommentDetailEntity.CommentDetail item) {
                // Posts with no images skip the picture block, and for the others only the first
                // image is shown.
                if (item.getImages().size() > 0) {
                    LinearLayout.LayoutParams discoverParams = (LinearLayout.LayoutParams) helper.getView(R.id.discover_imageI).getLayoutParams();
                    // Keeps the first image's aspect ratio at the column width; for example,
                    // imageWidth 504 and an 800x1200 image give 504 / 800 * 1200 = 756px.
                    discoverParams.height = (int) ((imageWidth * 1.0) / item.getImages().get(0).getWidth() * item.getImages().get(0).getHeight());
                    helper.getView(R.id.discover_imageI).setLayoutParams(discoverParams);
                    // The height is set before loading so the staggered cell has its final size
                    // when the image arrives.
                    imageLoader.loadImage(mContext, imageOptions.url(item.getImages().get(0).getUrl()).imageView(helper.getView(R.id.discover_imageI)).build());
                }
                imageLoader.loadImage(mContext, imageOptions.url(item.getAvatar()).imageView(helper.getView(R.id.discover_image)).build());
                // The like view is checkable, with its checked state taken from is_like and its
                // text being the like count after two spaces; taps on the like and report views
                // are reported as child clicks.
                helper.setText(R.id.discover_name, item.getNickname())
                        .setText(R.id.discover_comment, item.getContent())
                        .setText(R.id.dianzan, "  " + item.getLike_num())
                        .setChecked(R.id.dianzan, item.is_like())
                        .addOnClickListener(R.id.dianzan).addOnClickListener(R.id.discover_report);
            }
        };
        discoverAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override public void onLoadMoreRequested() {
                // page is advanced before the request, and loadData steps it back if this page
                // fails.
                page++;
                loadData();
            }
        }, discoverRv);
        // The empty view is added into the RecyclerView's parent and shows while the adapter has
        // no data.
        discoverAdapter.setEmptyView(R.layout.common_empty, (ViewGroup) discoverRv.getParent());
    }

    private void initRecyclerView() {
        // A staggered grid lets cards with different image heights pack in the two columns without
        // gaps.
        discoverRv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        discoverRv.addItemDecoration(new GridSpacingDecoration(0, DensityUtil.dpToPx(this, 8.)));
        discoverRv.setAdapter(discoverAdapter);
    }

    @OnClick(R.id.fabu) public void onViewClicked(View view) {
        startActivity(new Intent(this, DiscoverActivity.class));
    }

    /**
     * Requests page number page of size pageSize for this token, and the subscription is kept in
     * disposables.
     */
    private void loadData() {
        disposables.add(apiFactory.create(DiscoverApi.class)
                .getMyDiscoverList(token, page, pageSize)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<DisscoverEntity>() {
                    @Override public void onComplete() { }

                    @Override public void onError(Throwable t) {
                        // A failure on page 1 only shows the toast, and page stays at 1.
                        Toast.makeText(DiscoverListActivity.this, "服务器开小差了", Toast.LENGTH_LONG).show();
                        // Like a failed reply: a retry asks for the same page.
                        if (page > 1) {
                            page--;
                            discoverAdapter.loadMoreFail();
                        }
                    }

                    @Override public void onNext(DisscoverEntity discoverEntity) {
                        handleResult(discoverEntity);
                    }

                    public void handleResult(DisscoverEntity discoverEntity) {
                        if (discoverEntity.getCode() == 0) {
                            // The header counters are refreshed from every successful page, not
                            // just the first.
                            yifa.setText(getString(R.string.yifa, discoverEntity.getData().getTotal()));
                            beizan.setText(getString(R.string.beizan, discoverEntity.getData().getLike_num()));
                            // A null list leaves both the adapter data and the load-more state
                            // untouched.
                            if (discoverEntity.getData().getData() != null) {
                                if (page == 1) discoverAdapter.setNewData(discoverEntity.getData().getData());
                                else discoverAdapter.addData(discoverEntity.getData().getData());
                                // A page shorter than pageSize ends loading; the argument, which
                                // in BaseQuickAdapter hides the end footer, is true only when page
                                // 1 holds fewer than 5 items: 3 items on page 1 give true, while 7
                                // items on page 1 or any short later page give false.
                                if (discoverEntity.getData().getData().size() < pageSize) {
                                    discoverAdapter.loadMoreEnd(!(discoverEntity.getData().getData().size() >= pageSize / 2 || page != 1));
                                } else discoverAdapter.loadMoreComplete();
                            }
                        } else if (page > 1) {
                            // The page was advanced for this request; a retry asks for it again.
                            page--;
                            discoverAdapter.loadMoreFail();
                        }
                    }
                }));
    }

}
