/*
 * Shows one comment in detail for an order item, with the author's avatar, nickname, text and a
 * horizontal strip of attached images. onCreate reads the token, order number and goods id, sets
 * up the image adapter and list, and then fetches the comment. The response fills the header views
 * and hands its image list to the adapter. Each image is then loaded by the shared imageLoader.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.CommentApi;
import com.garvatix.zuzuxia365.entity.CommentDetailEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.LeftSpacingDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

public class CommentDetailActivity extends BaseActivity {

    @BindView(R.id.user_image)
    CircleImageView userImage;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_comment)
    TextView userComment;
    @BindView(R.id.user_post)
    RecyclerView userPost;

    /**
     * Built in initAdapter and attached in initRecyclerView; showComment replaces its data
     * wholesale.
     */
    BaseQuickAdapter<CommentDetailEntity.CommentDetail.CommentDetailImage, BaseViewHolder> adapter;

    String token;
    String orderSn;
    /**
     * Defaults to -1 when the goodsId extra is missing, and that value is sent as is to
     * getCommentInfo.
     */
    long goodsId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("评价详情");
        // The order matters: the adapter must exist before initRecyclerView attaches it, and the
        // intent values must be loaded before loadComment sends them.
        loadIntentData();
        initAdapter();
        initRecyclerView();
        loadComment();
    }

    private void loadIntentData() {
        token = ((MyApplication) getApplication()).getToken();
        orderSn = getIntent().getStringExtra("orderSn");
        goodsId = getIntent().getLongExtra("goodsId", -1);
    }

    private void initAdapter() {
        // Each row inflates activity_comment_detail_item and loads the item's URL into its
        // post_image view.
        adapter = new BaseQuickAdapter<CommentDetailEntity.CommentDetail.CommentDetailImage, BaseViewHolder>(R.layout.activity_comment_detail_item) {
            @Override
            protected void convert(BaseViewHolder helper, CommentDetailEntity.CommentDetail.CommentDetailImage item) {
                bindImage(helper, item);
            }

            protected void bindImage(BaseViewHolder helper, CommentDetailEntity.CommentDetail.CommentDetailImage item) {
                imageLoader.loadImage(CommentDetailActivity.this, imageOptions.url(item.getUrl())
                        .imageView(helper.getView(R.id.post_image)).build());
            }
        };
    }

    private void initRecyclerView() {
        // The LinearLayoutManager is horizontal and not reversed, so the images scroll sideways.
        userPost.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The 8 dp left spacing is converted to pixels for the current screen density.
        userPost.addItemDecoration(new LeftSpacingDecoration(DensityUtil.dpToPx(this, 8.0)));
        userPost.setAdapter(adapter);
    }

    private void loadComment() {
        // The subscription is added to disposables, so its lifetime follows that container. Errors
        // are swallowed, so a failed load leaves the views empty.
        disposables.add(apiFactory.create(CommentApi.class).getCommentInfo(token, orderSn, goodsId)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // The subscriber is typed Object, so each response is cast to
                        // CommentDetailEntity here.
                        showComment((CommentDetailEntity) o);
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void showComment(CommentDetailEntity entity) {
                        // Code 0 fills the header and the image list; any other code only shows
                        // the server message.
                        if(entity.getCode() == 0){
                            imageLoader.loadImage(CommentDetailActivity.this, imageOptions.url(entity.getData().getAvatar()).imageView(userImage).build());
                            userName.setText(entity.getData().getNickname());
                            userComment.setText(entity.getData().getContent());
                            // setNewData replaces the adapter's items with the response's image
                            // list.
                            adapter.setNewData(entity.getData().getImages());
                        } else {
                            Toast.makeText(CommentDetailActivity.this, entity.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                }));
    }
}
