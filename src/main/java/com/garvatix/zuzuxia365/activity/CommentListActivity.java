/*
 * Shows a paged list of comments, either for one goods item or, when goodsId is negative, the
 * user's own posts; each row carries a horizontal photo strip, a like box, a share button and,
 * outside a single goods item, a link to the goods. onCreate builds the adapter, list, share
 * dialog and tag header in a fixed order and then loads page 1. Load-more advances the shared page
 * counter before each request, and loadComments either replaces or appends rows depending on that
 * counter. Row clicks store the tapped comment's data in fields that the share dialog and
 * likeComment read afterwards, and a like is shown at once by the box and then confirmed or
 * reverted from the server reply.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.CommentApi;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.CommentDetailEntity;
import com.garvatix.zuzuxia365.entity.CommentEntity;
import com.garvatix.zuzuxia365.entity.HomeEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.LeftSpacingDecoration;
import com.garvatix.zuzuxia365.util.OffsetItemDecoration;
import com.garvatix.zuzuxia365.util.RandomTextUtil;
import com.garvatix.zuzuxia365.widget.ShareView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseActivity {

    @BindView(R.id.comment_rv)
    RecyclerView commentRv;
    BaseQuickAdapter<CommentDetailEntity.CommentDetail, BaseViewHolder> commentAdapter;
    /**
     * Read from the application at creation; an empty token means not logged in, and liking then
     * sends the user to login instead of calling the server.
     */
    String token;
    /**
     * Taken from the intent with a default of 0: above zero lists one goods item's comments with a
     * rating header, below zero lists the user's own posts, and zero gets the header but no tags
     * or rate.
     */
    long goodsId;
    CheckBox likeCheckBox;

    /**
     * Paging state shared by loadComments and the load-more listener; page starts at 1, and page 1
     * replaces the list while later pages append.
     */
    int pageSize = 10;
    int page = 1;

    /**
     * The comment whose like box was tapped last, set just before likeComment runs, which copies
     * it.
     */
    CommentDetailEntity.CommentDetail selectedDetail;
    /**
     * Both hold whatever the most recently bound row created, since convert overwrites them on
     * every bind.
     */
    BaseQuickAdapter<CommentDetailEntity.CommentDetail.CommentDetailImage, BaseViewHolder> imageAdapter;
    RecyclerView userPostRv;
    TagAdapter<String> tagAdapter;
    View headerView;
    /**
     * The same list is handed to tagAdapter, so adding to it and calling notifyDataChanged updates
     * the header chips.
     */
    ArrayList<String> tags = new ArrayList<>();
    String selectedTag = "";
    TagFlowLayout tagFlowLayout;
    TextView rateText;
    /**
     * Filled from the tapped row when its share button is pressed, then read by the share dialog's
     * platform buttons.
     */
    String shareAvatar;

    String shareImage;
    String shareNickname;
    String shareText;
    private ShareView shareHelper;
    private DialogPlus shareDialog;
    /**
     * Index of the tapped photo within its row, stored by the image click and sent as the
     * preview's start index.
     */
    int imagePosition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_list;

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = ((MyApplication) getApplication()).getToken();
        goodsId = getIntent().getLongExtra("goodsId", 0);
        shareHelper = new ShareView(this);
        // Order matters: initAdapter creates the adapter and inflates the header that
        // initRecyclerView, initTagFlow and updateTitle use, so it must run first, and
        // loadComments needs the tag adapter and rate text ready.
        initAdapter();
        initRecyclerView();
        initShareDialog();
        initTagFlow();
        updateTitle();
        loadComments();

    }

    private void updateTitle() {
        // A negative goods id lists the user's own posts, without the rating header
        if (goodsId < 0) {
            if (title != null) {
                title.setText("我的晒单");
            }
        } else {
            // A goodsId of zero also lands here and gets the header, but loadComments fills tags
            // and rate only when goodsId is above zero.
            commentAdapter.addHeaderView(headerView);
            if (title != null) {
                title.setText("小伙伴们说");
            }
        }
    }

    private void initTagFlow() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Each chip is inflated fresh from the tag item layout and shows the tag string as-is.
        tagAdapter = new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.activity_comment_list_item,
                        tagFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping the chip already selected forces it to stay checked rather than toggling
                // off; tapping another chip only records its text in selectedTag.
                if (selectedTag.equals(tags.get(position))) {
                    Log.d("onTagClick", "onTagClick: ");
                    ((TagView) view).setChecked(true);
                } else {
                    selectedTag = tags.get(position);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void initAdapter() {
        commentAdapter = new BaseQuickAdapter<CommentDetailEntity.CommentDetail, BaseViewHolder>(R.layout.activity_home_appreciate_item) {
            @Override
            protected void convert(BaseViewHolder helper, CommentDetailEntity.CommentDetail item) {
                // The row's photo strip gets a horizontal layout manager on every bind because row
                // views are recycled between comments.
                userPostRv = helper.getView(R.id.user_post);
                userPostRv.setLayoutManager(new LinearLayoutManager(CommentListActivity.this,
                        LinearLayoutManager.HORIZONTAL, false));
                // The count check keeps a recycled row from stacking another spacing decoration on
                // each bind.
                if (userPostRv.getItemDecorationCount() == 0) {
                    userPostRv.addItemDecoration(new LeftSpacingDecoration(
                            DensityUtil.dpToPx(CommentListActivity.this, 8D)));
                }
                // A new image adapter is built per bind over this comment's image list, so each
                // row shows only its own photos.
                imageAdapter = new BaseQuickAdapter<CommentDetailEntity.CommentDetail.CommentDetailImage, BaseViewHolder>(R.layout.activity_home_appreciate_item_item,
                        item.getImages()) {
                    @Override
                    protected void convert(BaseViewHolder helper, CommentDetailEntity.CommentDetail.CommentDetailImage item) {
                        imageLoader.loadImage(mContext, imageOptions.url(item.getUrl())
                                .imageView(helper.getView(R.id.appreciate_item_image)).build());
                    }

                };
                imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The preview receives every photo URL in this row plus the tapped index,
                        // so it can page through the whole row starting at that photo.
                        imagePosition = position;
                        ArrayList<String> urls = new ArrayList<>();
                        for (CommentDetailEntity.CommentDetail.CommentDetailImage image : (ArrayList<CommentDetailEntity.CommentDetail.CommentDetailImage>) adapter.getData()) {
                            urls.add(image.getUrl());
                        }
                        openImagePreview(urls);
                    }

                });
                userPostRv.setAdapter(imageAdapter);

                imageLoader.loadImage(mContext, imageOptions.url(item.getAvatar())
                        .imageView(helper.getView(R.id.user_image)).build());

                // The like count gets two leading spaces, the same format likeComment writes after
                // a reply, and the box's checked state mirrors is_like from the server.
                helper.setText(R.id.user_name, item.getNickname())
                        .setText(R.id.user_comment, item.getContent())
                        .setText(R.id.dianzan, "  " + item.getLike_num())
                        .setChecked(R.id.dianzan, item.is_like())
                        .addOnClickListener(R.id.dianzan)
                        .addOnClickListener(R.id.share);

                // BaseViewHolder.setGone hides the view when passed false, so the goods link is
                // gone for a single goods item's list and visible and clickable elsewhere.
                if (goodsId > 0) {
                    helper.setGone(R.id.shangpin, false);
                } else {
                    helper.setGone(R.id.shangpin, true)
                            .addOnClickListener(R.id.shangpin);
                }

            }
        };

        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.share:
                        shareAvatar = ((CommentDetailEntity.CommentDetail) adapter.getItem(position)).getAvatar();
                        // A comment without photos has no image; the share view then reports failure.
                        shareImage = ((CommentDetailEntity.CommentDetail) adapter.getItem(position)).getImages().isEmpty() ? null
                                : ((CommentDetailEntity.CommentDetail) adapter.getItem(position)).getImages().get(0).getUrl();
                        shareNickname = ((CommentDetailEntity.CommentDetail) adapter.getItem(position)).getNickname();
                        shareText = getString(R.string.zaizushi);
                        shareDialog.show();
                        break;
                    case R.id.dianzan:
                        // By the time this listener runs the CheckBox has already toggled itself,
                        // so its checked state is the state the user asked for.
                        likeCheckBox = (CheckBox) view;
                        if (TextUtils.isEmpty(token)) {
                            // Without a token the box is cleared and the login screen opens, with
                            // no server call.
                            likeCheckBox.setChecked(false);
                            gotoLogin();
                        } else {
                            // The tapped comment and box are stored in fields because likeComment
                            // takes no arguments and reads them.
                            selectedDetail = (CommentDetailEntity.CommentDetail) adapter.getItem(position);
                            likeComment();
                        }
                        break;
                    case R.id.shangpin:
                        Intent intent = new Intent(CommentListActivity.this, GoodsDetailActivity.class);
                        intent.putExtra("goodsID", ((CommentDetailEntity.CommentDetail) adapter.getItem(position)).getGoods_id());
                        startActivity(intent);
                        break;
                }


            }
        });

        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is incremented before the request, so loadComments fetches the next
                // page; a failure steps it back, so a retry asks for the same page.
                page++;
                // Example: after page 1 shows 10 rows, a scroll to the end makes page 2 and
                // requests it; if that fails, page returns to 1.
                loadComments();
            }
        }, commentRv);

        // Inflated against the list's parent so it gets layout parameters, but not attached;
        // updateTitle adds it as the adapter header only when goodsId is not negative.
        headerView = getLayoutInflater().inflate(R.layout.activity_comment_list_header,
                (ViewGroup) commentRv.getParent(), false);
        rateText = headerView.findViewById(R.id.comment_rate);
        tagFlowLayout = headerView.findViewById(R.id.color_flowlayout);
    }

    private void openImagePreview(List<String> urls) {
        // The preview screen takes its URLs wrapped in parcelable ListBean objects, one per URL in
        // the same order.
        ArrayList<HomeEntity.Home.StarListBean.ListBean> listBeens = new ArrayList<>();
        for (String url : urls) {
            listBeens.add(new HomeEntity.Home.StarListBean.ListBean(url));
        }
        Intent intent = new Intent(this, GoodsDetailImageActivity.class);
        intent.putExtra("toIndex", imagePosition);
        intent.putParcelableArrayListExtra("StarListBeanListBean", listBeens);
        startActivity(intent);
    }

    private void initRecyclerView() {
        commentRv.setLayoutManager(new LinearLayoutManager(this));
        commentRv.addItemDecoration(new OffsetItemDecoration(DensityUtil.dpToPx(this, 8D),
                1));
        commentRv.setAdapter(commentAdapter);
        // Shown by the adapter whenever its data list is empty.
        commentAdapter.setEmptyView(R.layout.common_empty);
    }


    private void initShareDialog() {
        // A bottom sheet with a transparent background; every platform button passes the four
        // share fields set by the last share tap and then closes the dialog.
        shareDialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.footer_share))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View item) {
                        switch (item.getId()) {
                            case R.id.footer_friends:
                                shareHelper.showForPlatform(shareAvatar, shareImage, shareNickname, shareText,
                                        SHARE_MEDIA.WEIXIN_CIRCLE);
                                dialog.dismiss();
                                break;
                            case R.id.footer_weixin:
                                shareHelper.showForPlatform(shareAvatar, shareImage, shareNickname, shareText,
                                        SHARE_MEDIA.WEIXIN);
                                dialog.dismiss();
                                break;
                            case R.id.footer_qq:
                                shareHelper.showForPlatform(shareAvatar, shareImage, shareNickname, shareText,
                                        SHARE_MEDIA.QQ);
                                dialog.dismiss();
                                break;
                            case R.id.footer_qqzone:
                                shareHelper.showForPlatform(shareAvatar, shareImage, shareNickname, shareText,
                                        SHARE_MEDIA.QZONE);
                                dialog.dismiss();
                                break;
                            case R.id.footer_sina:
                                shareHelper.showForPlatform(shareAvatar, shareImage, shareNickname, shareText,
                                        SHARE_MEDIA.SINA);
                                dialog.dismiss();
                                break;
                            case R.id.footer_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
        // The link button in the share footer is hidden with INVISIBLE, so it still keeps its
        // space in the layout.
        shareDialog.getHolderView().findViewById(R.id.footer_url).setVisibility(View.INVISIBLE);

    }


    private void loadComments() {
        // Sends the token, goodsId, a fixed 0, the current page and pageSize; the reply arrives on
        // the main thread, and the subscription is kept in disposables.
        disposables.add(apiClient.create(CommentApi.class).getComments(token, goodsId, 0, page, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<CommentEntity>() {
                    @Override
                    public void onNext(CommentEntity commentEntity) {
                        if (commentEntity.getCode() == 0) {
                            // The tag chips, selection and praise rate are set only from the first
                            // page of a single goods item.
                            if (goodsId > 0 && page == 1) {
                                tags.add("全部(" + commentEntity.getData().getTotal() + ")");
                                tags.add("有图(" + commentEntity.getData().getImg_count() + ")");
                                tagAdapter.notifyDataChanged();
                                tagAdapter.setSelectedList(new int[]{0});
                                rateText.setText(commentEntity.getData().getPraise_rate() + "%");
                            }
                            // A null row list changes neither the rows nor the load-more state.
                            if (commentEntity.getData().getData() != null) {
                                if (page == 1) {
                                    commentAdapter.setNewData(commentEntity.getData().getData());
                                } else {
                                    commentAdapter.addData(commentEntity.getData().getData());
                                }
                                // Example with pageSize 10: page 1 returning 3 rows hides the end
                                // view, since 3 is under 5; page 1 returning 7, or page 2
                                // returning 3, shows it.
                                if (commentEntity.getData().getData().size() < pageSize) {
                                    // Hide the end view only when the first page is less than half full
                                    commentAdapter.loadMoreEnd(!(commentEntity.getData().getData().size() >= pageSize / 2 || page != 1));
                                } else {
                                    // A full page leaves load-more enabled for the next page.
                                    commentAdapter.loadMoreComplete();
                                }
                            }
                        } else {
                            // A non-zero code on page 1 changes nothing; on later pages the page
                            // is stepped back so a retry asks for it again.
                            if (page > 1) {
                                page--;
                                commentAdapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(CommentListActivity.this, "服务器开小差了~", Toast.LENGTH_LONG).show();
                        // Only load-more failures roll back the page; a first-page failure leaves
                        // page at 1 and shows just the toast.
                        if (page > 1) {
                            page--;
                            commentAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void likeComment() {
        // The reply acts on the box and comment of its own request, not on a row tapped later.
        final CheckBox likeCheckBox = this.likeCheckBox;
        final CommentDetailEntity.CommentDetail selectedDetail = this.selectedDetail;
        // The box stays disabled until the request completes or fails, so a second tap cannot send
        // another request while one is pending.
        likeCheckBox.setEnabled(false);
        disposables.add(apiClient.create(CommentApi.class).likeComment(token,
                selectedDetail.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<BaseEntity>() {
                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        if (baseEntity.getCode() == 0) {
                            // A confirmed like adds one to the count and shows a random thank-you
                            // toast; a confirmed unlike subtracts one, so 5 becomes 6 or 4.
                            if (likeCheckBox.isChecked()) {
                                selectedDetail.setLike_num(selectedDetail.getLike_num() + 1);
                                Toast.makeText(CommentListActivity.this, RandomTextUtil.randomReback(getResources()), Toast.LENGTH_LONG).show();

                            } else {
                                selectedDetail.setLike_num(selectedDetail.getLike_num() - 1);
                            }
                            // The comment object keeps the new state, so a later rebind of this
                            // row shows the same count and check.
                            selectedDetail.setIs_like(likeCheckBox.isChecked());
                            likeCheckBox.setText("  " + selectedDetail.getLike_num());

                        } else {
                            // A non-zero code undoes the box's own toggle and shows the server
                            // message; the count is left as it was.
                            likeCheckBox.setChecked(!likeCheckBox.isChecked());
                            Toast.makeText(CommentListActivity.this, baseEntity.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(CommentListActivity.this, "服务器开小差了~", Toast.LENGTH_LONG).show();
                        // A network or parsing error both re-enables the box and undoes its
                        // toggle, because onComplete will not run after onError.
                        likeCheckBox.setEnabled(true);
                        likeCheckBox.setChecked(!likeCheckBox.isChecked());

                    }

                    @Override
                    public void onComplete() {
                        // Runs after a normal reply of either code and re-enables the box.
                        likeCheckBox.setEnabled(true);


                    }
                }));
    }

    /**
     * Only opens the login screen; the list is not reloaded here.
     */
    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
