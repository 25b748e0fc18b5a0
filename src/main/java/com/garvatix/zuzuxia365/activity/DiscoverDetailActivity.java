/*
 * Shows one discover post taken from the launching Intent under "commentDetail" (author, text,
 * time, a like box and an image ViewPager whose height follows each image's aspect ratio) above a
 * two-column grid of posts loaded from DiscoverApi. onCreate must call initData first, because the
 * pager adapter, pager height, indicator and grid item sizes all read comment, imageWidth or
 * itemWidth. The header like box goes through toggleLike and each grid like box goes through
 * likeComment. Both call likeDiscover and, on a code 0 reply, move the local count by one
 * according to the box's checked state. A header like tapped while logged out sets
 * pendingLikeAfterLogin, and onLoginEvent later stores the new token, reloads the grid and replays
 * that like.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.DiscoverApi;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.event.DiscoverEvent;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.CommentDetailEntity;
import com.garvatix.zuzuxia365.entity.CommentEntity;
import com.garvatix.zuzuxia365.util.RandomTextUtil;
import com.garvatix.zuzuxia365.util.GridSpacingDecoration;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发现详情界面
 */

public class DiscoverDetailActivity extends EventBusActivity {

    /**
     * Id the report dialog's report action sends; the header report button or a grid item's report
     * button sets it just before the dialog is shown, so it names the post whose report button was
     * pressed last.
     */
    long reportCommentId;
    PagerAdapter imagePagerAdapter;

    BaseQuickAdapter<CommentDetailEntity.CommentDetail, BaseViewHolder> commentAdapter;

    @BindView(R.id.discover_indicator)
    CircleIndicator discoverIndicator;
    @BindView(R.id.discover_vp)
    ViewPager discoverVp;
    @BindView(R.id.user_image)
    CircleImageView userImage;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_comment)
    TextView userComment;
    @BindView(R.id.user_time)
    TextView userTime;
    @BindView(R.id.dianzan)
    CheckBox dianzan;
    @BindView(R.id.discover_rv)
    RecyclerView discoverRv;

    private DialogPlus reportDialog;
    /**
     * Full screen width in pixels, used as every pager image's width and as the base of its scaled
     * height.
     */
    int imageWidth;
    /**
     * Grid column width: half of the screen width minus 24dp. For example, a 1080 px screen at
     * density 3 gives (1080 - 72) / 2 = 504.
     */
    int itemWidth;
    /**
     * Post shown in the header, read once from the Intent in initData, which dereferences it at
     * once, so the screen needs that extra.
     */
    CommentDetailEntity.CommentDetail comment;
    /**
     * Last grid item and like box tapped while logged in; likeComment copies both into locals
     * before its request starts.
     */
    CommentDetailEntity.CommentDetail selectedComment;
    CheckBox likeCheckBox;

    /**
     * Empty or null means logged out; likes and reports check it with TextUtils.isEmpty, and the
     * list and like calls send it. onLoginEvent replaces it.
     */
    String token;
    // 由"未登录状态"-->"登录状态"，用于记录无感点赞
    boolean pendingLikeAfterLogin = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData fills comment and the widths, initPagerAdapter must run before
        // setupViewPager sets that adapter, the indicator is attached after the pager has its
        // adapter, and the grid adapter exists before the RecyclerView and the list load use it.
        initData();
        initPagerAdapter();
        setupViewPager();
        setupIndicator();
        setupDialog();
        setupAdapter();
        setupRecyclerView();
        loadComments();
    }

    private void setupAdapter() {
        // Each grid item inflates activity_home_appreciate_discover and is filled by bindComment.
        commentAdapter = new BaseQuickAdapter<CommentDetailEntity.CommentDetail, BaseViewHolder>(R.layout.activity_home_appreciate_discover) {
            @Override
            protected void convert(BaseViewHolder helper, CommentDetailEntity.CommentDetail item) {
                bindComment(helper, item);
            }

            protected void bindComment(BaseViewHolder helper, CommentDetailEntity.CommentDetail item) {
                // Only items with at least one image get a sized image; the height keeps the first
                // image's ratio at column width, e.g. itemWidth 504 and a 1000x1500 image give 504
                // / 1000 * 1500 = 756.
                if (item.getImages().size() > 0) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) helper.getView(R.id.discover_imageI).getLayoutParams();
                    linearLayoutParams.height = (int) (itemWidth * 1.0 / item.getImages().get(0).getWidth() * (item.getImages().get(0).getHeight()));
                    helper.getView(R.id.discover_imageI).setLayoutParams(linearLayoutParams);
                    imageLoader.loadImage(mContext, imageOptions.url(item.getImages().get(0).getUrl()).imageView(helper.getView(R.id.discover_imageI)).build());
                }
                // The avatar is loaded for every item, with or without images.
                imageLoader.loadImage(mContext, imageOptions.url(item.getAvatar()).imageView(helper.getView(R.id.discover_image)).build());
                helper
                        .setText(R.id.discover_name, item.getNickname())
                        .setText(R.id.discover_comment, item.getContent())
                        .setText(R.id.dianzan, "  " + item.getLike_num())
                        .setChecked(R.id.dianzan, item.is_like())
                        .addOnClickListener(R.id.dianzan)
                        .addOnClickListener(R.id.discover_report)
                ;
            }
        };
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.dianzan:
                        // The tap has already toggled the box. When logged out it is unchecked
                        // again and login opens, but unlike the header box no pending flag is set,
                        // so this like is not replayed after login.
                        likeCheckBox = (CheckBox) view;
                        if (TextUtils.isEmpty(token)) {
                            likeCheckBox.setChecked(false);
                            goToLogin();
                        } else {
                            // The item is read from the adapter at tap time, so selectedComment
                            // always matches the box just tapped.
                            selectedComment = (CommentDetailEntity.CommentDetail) adapter.getItem(position);
                            likeComment();
                        }
                        break;
                    case R.id.discover_report:
                        reportCommentId = ((CommentDetailEntity.CommentDetail) adapter.getItem(position)).getId();
                        reportDialog.show();
                        break;
                }
            }
        });
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens a new instance of this screen stacked on top, passing the tapped item
                // under the same key initData reads.
                Intent intent = new Intent(DiscoverDetailActivity.this, DiscoverDetailActivity.class);
                intent.putExtra("commentDetail", (CommentDetailEntity.CommentDetail) adapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    private void setupRecyclerView() {
        discoverRv.setNestedScrollingEnabled(false);
        // Two vertical staggered columns let items with images of different heights pack without
        // gaps.
        discoverRv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Drops any decoration at index 0 before adding the grid spacing.
        if (discoverRv.getItemDecorationCount() > 0) discoverRv.removeItemDecoration(discoverRv.getItemDecorationAt(0));
        discoverRv.addItemDecoration(new GridSpacingDecoration(0, DensityUtil.dpToPx(this, 8d)));
        discoverRv.setAdapter(commentAdapter);
    }

    private void loadComments() {
        // Requests page 1 with 10 items using the current token; it runs again from onLoginEvent
        // so the list is fetched with the account's token.
        disposables.add(apiFactory.create(DiscoverApi.class)
                .getDiscoverList(token, 1, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<CommentEntity>() {
                    @Override
                    public void onNext(CommentEntity rsp) {  //加载评论列表
                        // Only a code 0 reply with a non-empty list replaces the grid; an empty
                        // list or failed reply keeps what is already shown.
                        if (rsp.getCode() == 0 && rsp.getData().getData() != null && rsp.getData().getData().size() > 0) {
                            commentAdapter.setNewData(rsp.getData().getData());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void likeComment() {
        // Disabled until the reply arrives. The box and item are kept as this request's own, so
        // a tap on another item before the reply does not redirect it.
        final CheckBox likeCheckBox = this.likeCheckBox;
        final CommentDetailEntity.CommentDetail selectedComment = this.selectedComment;
        likeCheckBox.setEnabled(false);
        // The tap toggled the box before this runs, and the server call flips the like, so the
        // reply decides only whether that flip is kept.
        disposables.add(apiFactory.create(DiscoverApi.class)
                .likeDiscover(token, selectedComment.getId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<BaseEntity>() {
                    @Override
                    public void onNext(BaseEntity rsp) {  //处理点赞结果
                        if (rsp.getCode() == 0) {
                            // A checked box means a like was added: e.g. like_num 5 becomes 6 and
                            // a random reply text is shown; an unchecked box takes it to 4.
                            if (likeCheckBox.isChecked()) {
                                selectedComment.setLike_num(selectedComment.getLike_num() + 1);
                                Toast.makeText(DiscoverDetailActivity.this, RandomTextUtil.randomReback(getResources()), Toast.LENGTH_LONG).show();
                            } else {
                                selectedComment.setLike_num(selectedComment.getLike_num() - 1);
                            }
                            // Writing is_like back into the item keeps the state when the row is
                            // rebound after scrolling.
                            selectedComment.setIs_like(likeCheckBox.isChecked());
                            likeCheckBox.setText("  " + selectedComment.getLike_num());
                        } else {
                            // A non-zero code puts the box back to its state before the tap and
                            // shows the server's message; the count stays the same.
                            likeCheckBox.setChecked(!likeCheckBox.isChecked());
                            Toast.makeText(DiscoverDetailActivity.this, rsp.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();

                        Toast.makeText(DiscoverDetailActivity.this, "服务器开小差了~", Toast.LENGTH_LONG).show();
                        // RxJava ends with onError or onComplete, not both, so the box must be
                        // re-enabled here as well as in onComplete.
                        likeCheckBox.setEnabled(true);
                        likeCheckBox.setChecked(!likeCheckBox.isChecked());
                    }

                    @Override
                    public void onComplete() {
                        // Reached after onNext for both code 0 and non-zero replies, so the box is
                        // enabled again in both cases.
                        likeCheckBox.setEnabled(true);
                    }
                }));
    }

    private void setupDialog() {
        // Built once in onCreate and reused by header and grid report buttons: a cancelable bottom
        // sheet with a transparent background using the footer layout.
        reportDialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.activity_home_appreciate_discover_footer))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.jubao:
                                // When logged out, login opens and the dialog is not dismissed
                                // here.
                                if (TextUtils.isEmpty(token)) {
                                    goToLogin();
                                } else {
                                    dialog.dismiss();
                                    Intent intent = new Intent(DiscoverDetailActivity.this, DiscoverReportActivity.class);
                                    // The post id goes as a long extra "commentId".
                                    intent.putExtra("commentId", reportCommentId);
                                    startActivity(intent);
                                }
                                break;
                            case R.id.quxiao:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create();
    }

    /**
     * Header like box and report button handlers, wired by DiscoverDetailActivity_ViewBinding
     * through debouncing listeners.
     */
    @OnClick({R.id.dianzan, R.id.discover_report})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dianzan:
                if (TextUtils.isEmpty(token)) {
                    // Unchecks the box the tap just checked and sets the flag that onLoginEvent
                    // reads to replay this like once a token arrives.
                    dianzan.setChecked(false);
                    pendingLikeAfterLogin = true;
                    goToLogin();
                } else {
                    toggleLike();
                }
                break;
            case R.id.discover_report:
                // The header report always targets the post shown in the header.
                reportCommentId = comment.getId();
                reportDialog.show();
                break;
        }
    }

    private void goToLogin() {
        // Started without a result; a finished login comes back through the AccountWrapper event
        // handled by onLoginEvent.
        startActivity(new Intent(DiscoverDetailActivity.this, LoginActivity.class));
    }

    private void initData() {
        // Token as known at creation; a later login updates it only through onLoginEvent.
        token = ((MyApplication) getApplication()).getToken();
        comment = getIntent().getParcelableExtra("commentDetail");
        imageWidth = DensityUtil.getScreenWidth(this);
        itemWidth = (DensityUtil.getScreenWidth(this) - DensityUtil.dpToPx(this, 24d)) / 2;

        imageLoader.loadImage(this, imageOptions.url(comment.getAvatar()).imageView(userImage).build());
        userName.setText(comment.getNickname());
        userComment.setText(comment.getContent());
        // The creation time is shown as received, after a fixed prefix.
        userTime.setText("发布于 " + comment.getCreate_time());
        // Header box and count start from the passed post; toggleLike and onLoginEvent change them
        // later.
        dianzan.setChecked(comment.is_like());
        dianzan.setText("  " + comment.getLike_num());
    }

    private void initPagerAdapter() {
        imagePagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per image; a post with no images gives an empty pager.
                return comment.getImages().size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }    // view 是否由该对象产生的，用于判断 instantiateItem 的返回值

            @NonNull
            @Override
            public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                Log.d("onPageScrolled", "instantiateItem");
                // Each page is a fresh ImageView inflated without attaching, sized to screen width
                // and a height at the image's ratio, e.g. imageWidth 1080 and an 800x600 image
                // give 1080 / 800 * 600 = 810.
                ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.activity_discover_detail_item, container, false);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = imageWidth;
                layoutParams.height = (int) (imageWidth * 1.0 / comment.getImages().get(position).getWidth() * (comment.getImages().get(position).getHeight()));
                imageView.setLayoutParams(layoutParams);
                // The PagerAdapter contract has instantiateItem add its own view; the view is also
                // returned as the page key, which isViewFromObject compares by identity.
                container.addView(imageView);
                imageLoader.loadImage(container.getContext(), imageOptions.url(comment.getImages().get(position).getUrl()).imageView(imageView).build());
                return imageView;
            }    // 初始化一个条目，按 position 显示对应图片

            @Override
            public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object item) {
                // Removes the same view that instantiateItem returned as the key.
                container.removeView((View) item);
            }
        };
    }

    private void setupIndicator() {
        // By this point setupViewPager has already set the pager's adapter.
        discoverIndicator.setViewPager(discoverVp);
    }

    private void setupViewPager() {
        ViewGroup.LayoutParams layoutParams = discoverVp.getLayoutParams();
        // Starts the pager at the first image's height scaled to the screen width; a post without
        // images (DiscoverActivity allows them) gets no pager height. Images need a non-zero width.
        layoutParams.height = comment.getImages().size() == 0 ? 0 : (int) (imageWidth * 1.0 / comment.getImages().get(0).getWidth() * (comment.getImages().get(0).getHeight()));
        Log.d("onPageScrolled", "layoutParams.height" + layoutParams.height);
        discoverVp.setLayoutParams(layoutParams);

        // 滑动时按当前页与下一页的图片高度插值调整 ViewPager 高度
        discoverVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("onPageScrolled", "onPageScrolled: positionOffset" + positionOffset);
                // Past the last index there is no next image to blend with, so the height is left
                // as it was.
                if (position != comment.getImages().size() - 1) {  //最后一张无法移动
                    double multiples1 = imageWidth * 1.0 / comment.getImages().get(position).getWidth();
                    double currentHeight = comment.getImages().get(position).getHeight() * multiples1 * (1 - positionOffset);  //当前页的高度
                    double multiples2 = imageWidth * 1.0 / comment.getImages().get(position + 1).getWidth();
                    double nextHeight = comment.getImages().get(position + 1).getHeight() * multiples2 * positionOffset;  //下页页的高度
                    // Linear blend of the two page heights by how far the scroll has gone: current
                    // 810, next 1920 and offset 0.5 give 405 + 960 = 1365.
                    int height = (int) (currentHeight + nextHeight);
                    Log.d("onPageScrolled", "height" + height);
                    ViewGroup.LayoutParams layoutParams = discoverVp.getLayoutParams();
                    layoutParams.height = height;
                    discoverVp.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener is added before the adapter, so it sees the pager's first scroll callbacks.
        discoverVp.setAdapter(imagePagerAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_discover_detail;
    }

    private void toggleLike() {
        // The header box stays disabled until the request ends; the request always uses the header
        // post's id.
        dianzan.setEnabled(false);
        disposables.add(apiFactory.create(DiscoverApi.class)
                .likeDiscover(token, comment.getId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<BaseEntity>() {
                    @Override
                    public void onNext(BaseEntity rsp) {  //处理点赞结果
                        if (rsp.getCode() == 0) {
                            // In the replayed case the box was unchecked at tap time
                            // (onViewClicked), so the reply must set its state itself.
                            if (pendingLikeAfterLogin) {  //登录成功后要点赞的情况
                                pendingLikeAfterLogin = false;
                                if (rsp.getMsg().equals("取消点赞成功")) {  //登录用户之前点过赞
                                    // The flag is already cleared, so the repeated call takes the
                                    // normal path below instead of looping. The shown count held
                                    // that like, which the server just cancelled; the box is set to
                                    // the like the repeated call restores.
                                    comment.setLike_num(comment.getLike_num() - 1);
                                    dianzan.setChecked(true);
                                    // Worked example: like_num 5 already counted the old like; the
                                    // cancel takes it to 4, then the repeated call's code 0 reply
                                    // with the box checked gives 5 again.
                                    toggleLike();
                                    return;
                                } else {
                                    // The server added the like, so the box is checked and the
                                    // normal path below adds one.
                                    dianzan.setChecked(true);
                                }
                            }
                            // Outside the replay the tap already set the box, so its state says
                            // which way the count moves.
                            if (dianzan.isChecked()) {
                                comment.setLike_num(comment.getLike_num() + 1);
                            } else {
                                comment.setLike_num(comment.getLike_num() - 1);
                            }
                            comment.setIs_like(dianzan.isChecked());
                            dianzan.setText("  " + comment.getLike_num());

                            // Posts the new liked state to subscribers of
                            // DiscoverEvent.BooleanValue.
                            EventBus.getDefault().post(new DiscoverEvent.BooleanValue(dianzan.isChecked()));//传递 是否已经赞过
                        } else {
                            // A non-zero code restores the box to its state before the tap; unlike
                            // likeComment no message is shown and the count stays the same.
                            dianzan.setChecked(!dianzan.isChecked());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();

                        Toast.makeText(DiscoverDetailActivity.this, "服务器开小差了~", Toast.LENGTH_LONG).show();
                        dianzan.setEnabled(true);
                        dianzan.setChecked(!dianzan.isChecked());
                    }

                    @Override
                    public void onComplete() {
                        dianzan.setEnabled(true);
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(AccountWrapper event) {
        // Events without an account are ignored. The flag stays set until toggleLike gets a code 0
        // reply, which clears it.
        if (event.account != null) {
            token = event.account.getToken();
            loadComments();
            if (pendingLikeAfterLogin) {
                toggleLike();
            }
        }
    }

}
