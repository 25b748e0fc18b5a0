/*
 * Shows a home screen with two tabs sharing one RecyclerView: an appreciation list of posts with
 * horizontal image strips, and a two-column staggered discover grid. Both lists are paged through
 * network calls whose replies arrive on the main thread. Each reply either replaces a list's data
 * (page 1) or appends to it, then updates the adapter's load-more state. Taps drive like requests,
 * sharing and report dialogs, a goods page, an image viewer and a detail page. EventBus events for
 * login, new submissions and like changes made on the detail page reset pages or patch rows.
 */
package com.garvatix.zuzuxia365.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.CommentApi;
import com.garvatix.zuzuxia365.api.DiscoverApi;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.DiscoverActivity;
import com.garvatix.zuzuxia365.activity.DiscoverDetailActivity;
import com.garvatix.zuzuxia365.activity.DiscoverReportActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailImageActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.event.DiscoverEvent;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.event.AppreciationSubmittedEvent;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.CommentDetailEntity;
import com.garvatix.zuzuxia365.entity.CommentEntity;
import com.garvatix.zuzuxia365.entity.HomeEntity;
import com.garvatix.zuzuxia365.util.OffsetItemDecoration;
import com.garvatix.zuzuxia365.util.RandomTextUtil;
import com.garvatix.zuzuxia365.util.GridSpacingDecoration;
import com.garvatix.zuzuxia365.util.LeftSpacingDecoration;
import com.garvatix.zuzuxia365.util.NetworkUtils;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.widget.LayoutLoad;
import com.garvatix.zuzuxia365.widget.ShareView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */

public class HomeAppreciateFragment extends Fragment {
    Unbinder unbinder;


    @BindView(R.id.home_appreciation)
    TextView          homeAppreciation;//欣赏
    @BindView(R.id.home_discover)
    TextView          homeDiscover;//发现
    @BindView(R.id.discover)
    ImageView         discover;//发现
    @BindView(R.id.home_rv)
    RecyclerView      homeRv;
    @BindView(R.id.layout_load)
    LayoutLoad        layoutLoad;
    /**
     * Takes 0 for the appreciation tab and 1 for the discover tab; updateTabLayout reads it to
     * choose the layout manager, decoration and adapter.
     */
    int                currentTab = 0;          //当前页
    /**
     * Set once in onCreateView and read by each discover cell to scale its first image's height to
     * the column width.
     */
    int                itemWidth;               //发现显示的item宽度
    /**
     * Overwritten by every appreciation row as it binds, so after scrolling it holds only the most
     * recently bound row's strip.
     */
    RecyclerView       imageRecyclerView;       //欣赏的item的RecyclerView对象
    /**
     * Set when the discover button is tapped while logged out; onLoginEvent clears it and opens
     * the discover page once a login arrives.
     */
    boolean            pendingDiscoverOpen = false;
    private View       rootView;
    BaseQuickAdapter<CommentDetailEntity.CommentDetail,BaseViewHolder> discoverAdapter;              //发现Adapter
    BaseQuickAdapter<CommentDetailEntity.CommentDetail,BaseViewHolder> appreciationAdapter;          //欣赏Adapter
    /**
     * Replaced by a new adapter on every appreciation row bind, so the field tracks only the last
     * bound row's images.
     */
    BaseQuickAdapter<CommentDetailEntity.CommentDetail.CommentDetailImage,BaseViewHolder> imageAdapter;//item图片Adapter
    /**
     * Both loaders request pageSize rows per page; a reply shorter than this ends load-more for
     * that list.
     */
    int pageSize =10;
    /**
     * Page counters start at 1, rise on load-more, drop back by one when a later page fails, and
     * are reset to 1 by reloads and refresh events.
     */
    int appreciationPage=1;
    int discoverPage=1;
    String token;
    /**
     * selectedPosition is the discover row opened last, used when a like event comes back;
     * clickedImageIndex is the image tapped in a strip, sent as the viewer's start index.
     */
    int selectedPosition,clickedImageIndex;
    CheckBox likeCheckBox;
    /**
     * Set by a like tap just before the request; the like methods copy it into a local so a later
     * tap does not change which comment the reply updates.
     */
    CommentDetailEntity.CommentDetail selectedComment ;
    /**
     * Filled by the discover report button before reportDialog is shown, and read when the report
     * action starts the report page.
     */
    long commentId;
    private DialogPlus reportDialog;           //举报对话框
    /**
     * Captured from the tapped appreciation row before shareDialog opens; every platform button in
     * that dialog shares these same four values.
     */
    String shareAvatar,shareText,shareImage,shareNickname;
    private DialogPlus shareDialog;           //分享对话框
    ShareView shareHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so binding, EventBus registration,
        // dialogs and the first loads run only on the first call, and only one registration exists
        // for onDestroy to remove.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.activity_home_appreciate, null);
            unbinder = ButterKnife.bind(this,rootView);
            EventBus.getDefault().register(this);
            // Read once here; afterwards only onLoginEvent changes it, and an empty token makes
            // like, report and discover taps go to the login page.
            token= ((MyApplication) getActivity().getApplication()).getToken();

            // Two columns share the screen width less a margin: if getScreenWidth returns 1080 and
            // dpToPx returns 72 for 24, each cell is (1080 - 72) / 2 = 504 wide.
            itemWidth = (DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dpToPx(getActivity(), 24d)) / 2;

            homeAppreciation.setSelected(true);
            shareHelper = new ShareView((BaseActivity) getActivity());

            // initLayoutLoad runs before the first requests so the loading state is visible while
            // they are in flight; adapters must exist before updateTabLayout attaches one and
            // before replies call setNewData.
            initLayoutLoad();
            initAdapters();
            updateTabLayout();
            reloadAll();
            initDialogs();
        }

        // A reused rootView may still be attached to the container of an earlier view hierarchy;
        // detaching it first lets the fragment return it again without the framework rejecting a
        // view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the single register call made when rootView was first built.
        EventBus.getDefault().unregister(this);
    }

    private void initDialogs() {
        // The report sheet's listener reads commentId at tap time, so it reports whichever
        // discover row last opened the sheet.
        reportDialog = DialogPlus.newDialog(getActivity())
            .setContentHolder(new ViewHolder(R.layout.activity_home_appreciate_discover_footer))
            .setCancelable(true)
            .setGravity(Gravity.BOTTOM)
            .setContentBackgroundResource(android.R.color.transparent)
            .setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    switch (view.getId()) {
                        case R.id.quxiao:
                            dialog.dismiss();
                            break;
                        case R.id.jubao:
                            // A logged-out user is sent to login and the sheet stays open; only
                            // the logged-in path dismisses it before starting the report page.
                            if (TextUtils.isEmpty(token)) {
                                goToLogin();
                            } else {
                                dialog.dismiss();

                                Intent intent = new Intent(getActivity(), DiscoverReportActivity.class);
                                intent.putExtra("commentId",commentId);
                                startActivity(intent);
                            }
                            break;
                    }
                }
            })
            .create();


        // Every share button passes the fields captured by the appreciation share tap, differing
        // only in the SHARE_MEDIA target, and then dismisses the sheet.
        shareDialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new ViewHolder(R.layout.footer_share))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.footer_friends:
                                shareHelper.showForPlatform(shareAvatar,shareImage, shareNickname,shareText, SHARE_MEDIA.WEIXIN_CIRCLE);
                                dialog.dismiss();
                                break;
                            case R.id.footer_weixin:
                                shareHelper.showForPlatform(shareAvatar,shareImage, shareNickname,shareText, SHARE_MEDIA.WEIXIN);
                                dialog.dismiss();
                                break;
                            case R.id.footer_qqzone:
                                shareHelper.showForPlatform(shareAvatar,shareImage, shareNickname,shareText, SHARE_MEDIA.QZONE);
                                dialog.dismiss();
                                break;
                            case R.id.footer_qq:
                                shareHelper.showForPlatform(shareAvatar,shareImage, shareNickname,shareText, SHARE_MEDIA.QQ);
                                dialog.dismiss();
                                break;
                            case R.id.footer_sina:
                                shareHelper.showForPlatform(shareAvatar,shareImage, shareNickname,shareText, SHARE_MEDIA.SINA);
                                dialog.dismiss();
                                break;
                            case R.id.footer_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        // INVISIBLE hides the link button in the shared footer layout while keeping its space in
        // that layout.
        shareDialog.getHolderView().findViewById(R.id.footer_url).setVisibility(View.INVISIBLE);
    }


    /**
     * Tab taps set selection, currentTab and the discover button's visibility, then fall through
     * to updateTabLayout; the discover button returns early and leaves the list as it is.
     */
    @OnClick({R.id.home_appreciation, R.id.home_discover, R.id.discover})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.home_appreciation:
                //欣赏
                homeAppreciation.setSelected(true);
                homeDiscover.setSelected(false);

                // Switching tabs does not reload data; each adapter keeps its rows and page
                // counter, so returning to a tab shows what it already had.
                currentTab = 0;

                discover.setVisibility(View.GONE);
                break;
            case R.id.home_discover:
                //发现
                homeAppreciation.setSelected(false);
                homeDiscover.setSelected(true);

                currentTab = 1;

                discover.setVisibility(View.VISIBLE);
                break;
            case R.id.discover:
                //打开发现页面，未登录时先登录
                if (TextUtils.isEmpty(token)) {
                    pendingDiscoverOpen = true;
                    goToLogin();
                } else {
                    startActivity(new Intent(getActivity(), DiscoverActivity.class));
                }
                // Returns here so the tab layout is not rebuilt when only the discover page is
                // being opened.
                return;
        }

        updateTabLayout();
    }
    /*
      * 初始化布局加载
      * */
    private void initLayoutLoad() {

        layoutLoad.showLoading();

        // A retry with no network shows the activity's wifi dialog and keeps the error state; with
        // a network it shows loading again and restarts both lists from page 1.
        layoutLoad.setOnRetryListener(new LayoutLoad.OnRetryListener() {
            @Override
            public void onRetry() {
                //判断网络是否连接
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    layoutLoad.showLoading();
                    reloadAll();
                } else {
                    ((BaseActivity)getActivity()).showWifiDialog();
                }

            }
        });
    }

    /**
     * Both counters are reset before the calls so each reply takes the page-1 branch and replaces
     * its adapter's data instead of appending.
     */
    private void  reloadAll (){
        appreciationPage = 1;
        discoverPage = 1;


        // The two requests run independently; only the appreciation reply changes layoutLoad, to
        // content on completion or error on failure.
        loadAppreciation();
        loadDiscover();
    }

    /**
     * Each call removes decoration 0 and adds one, so the list keeps exactly one decoration,
     * matching the current tab.
     */
    private void updateTabLayout () {
        if (currentTab == 0) {
            //欣赏布局

            homeRv.setLayoutManager(new LinearLayoutManager(getActivity()));
            if(homeRv.getItemDecorationCount() > 0) {
                homeRv.removeItemDecoration(homeRv.getItemDecorationAt(0));
            }
            homeRv.addItemDecoration(new OffsetItemDecoration(DensityUtil.dpToPx(getActivity(), 8d), 0));
            // Setting the adapter rebinds the list from that adapter's kept data, so the tab shows
            // rows loaded earlier.
            homeRv.setAdapter(appreciationAdapter);
        } else {
            //发现布局

            homeRv.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
            if(homeRv.getItemDecorationCount() > 0) {
                homeRv.removeItemDecoration(homeRv.getItemDecorationAt(0));
            }
            homeRv.addItemDecoration(new GridSpacingDecoration(0, DensityUtil.dpToPx(getActivity(), 8d)));
            homeRv.setAdapter(discoverAdapter);
        }
    }


    private void initAdapters() {
        // Appreciation rows show avatar, name, text, like box and a horizontal strip of the post's
        // images; the like, goods and share children report to the child-click listener below.
        appreciationAdapter = new BaseQuickAdapter<CommentDetailEntity.CommentDetail, BaseViewHolder>(R.layout.activity_home_appreciate_item) {
            @Override
            protected void convert(BaseViewHolder helper, CommentDetailEntity.CommentDetail item) {
                bindAppreciation(helper,item);
            }

            protected void bindAppreciation(BaseViewHolder helper,final CommentDetailEntity.CommentDetail item) {
                // A recycled holder keeps its strip, so the check below adds the left spacing only
                // the first time a given strip is bound.
                imageRecyclerView = helper.getView(R.id.user_post);
                imageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
                if(imageRecyclerView.getItemDecorationCount() == 0) {
                    imageRecyclerView.addItemDecoration(new LeftSpacingDecoration(DensityUtil.dpToPx(getActivity(), 8d)));
                }
                // Each bind builds a new image adapter over this post's image list, so the strip
                // always shows the current item's images.
                imageAdapter = new BaseQuickAdapter<CommentDetailEntity.CommentDetail.CommentDetailImage, BaseViewHolder>(R.layout.activity_home_appreciate_item_item,item.getImages()) {
                @Override
                protected void convert(BaseViewHolder helper, final CommentDetailEntity.CommentDetail.CommentDetailImage item) {
                    bindImage(helper, item);
                }
                protected void bindImage(BaseViewHolder helper, CommentDetailEntity.CommentDetail.CommentDetailImage item1) {
                    ((BaseActivity) getActivity()).imageLoader.loadImage(mContext, ((BaseActivity) getActivity()).imageOptions.url(item1.getUrl()).imageView(helper.getView(R.id.appreciate_item_image)).build());
                    }
                };
                // The viewer URLs come from the adapter passed to the callback, not from the
                // imageAdapter field, so the tapped strip's own images are sent even after other
                // rows have bound.
                imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        clickedImageIndex = position;

                        ArrayList<String> imageUrlList = new ArrayList<String>();
                        List<CommentDetailEntity.CommentDetail.CommentDetailImage> imageList = adapter.getData();

                        for(CommentDetailEntity.CommentDetail.CommentDetailImage image : imageList) {
                            imageUrlList.add(image.getUrl());
                        }
                        openImageViewer(imageUrlList);
                    }
                });
                imageRecyclerView.setAdapter(imageAdapter);
                //改变头像
                ((BaseActivity)getActivity()).imageLoader.loadImage(mContext,((BaseActivity)getActivity()).imageOptions.url(item.getAvatar()).imageView(helper.getView(R.id.user_image)).build());
                // The count text gets two leading spaces as padding beside the box, and the same
                // format is written back after a like reply.
                helper.setText(R.id.user_name, item.getNickname())
                        .setText(R.id.user_comment,item.getContent())
                        .setText(R.id.dianzan,"  " + item.getLike_num())
                        .setChecked(R.id.dianzan,item.is_like())
                        .addOnClickListener(R.id.dianzan)
                        .addOnClickListener(R.id.shangpin)
                        .addOnClickListener(R.id.share);
            }
        };

        // Child taps are dispatched by view id: like sends a request, goods opens the goods page
        // for the row's goods id, share captures the row's data and opens the share sheet.
        appreciationAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {


                switch (view.getId()) {
                    case R.id.dianzan:
                        // The clicked view is the row's CheckBox, which has already toggled by the
                        // time this runs; it is kept for the like request's reply.
                        likeCheckBox = (CheckBox)view;
                        // Logged out, the toggle is undone by unchecking before going to login;
                        // this assumes the box was unchecked before the tap.
                        if (TextUtils.isEmpty(token)) {
                            likeCheckBox.setChecked(false);
                            goToLogin();
                        } else {
                            selectedComment = (CommentDetailEntity.CommentDetail)adapter.getItem(position);

                            likeAppreciation();
                        }
                        break;
                    case R.id.shangpin:
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                        intent.putExtra("goodsID",((CommentDetailEntity.CommentDetail)adapter.getItem(position)).getGoods_id());
                        startActivity(intent);
                        break;
                    case R.id.share:
                        shareAvatar = ((CommentDetailEntity.CommentDetail)adapter.getItem(position)).getAvatar();
                        // The shared picture is the row's first image.
                        shareImage = ((CommentDetailEntity.CommentDetail)adapter.getItem(position)).getImages().get(0).getUrl();
                        shareNickname = ((CommentDetailEntity.CommentDetail)adapter.getItem(position)).getNickname();
                        shareText = getString(R.string.zaizushi);
                        shareDialog.show();
                        break;
                }
            }
        });

        // Fired when the list nears its end: the page rises first so loadAppreciation requests the
        // next page, and a failed reply steps it back.
        appreciationAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                appreciationPage++;
                loadAppreciation();
            }
        }, homeRv);

        // Discover cells show the first image sized to its aspect ratio, the avatar, name, text,
        // like box and a report button.
        discoverAdapter = new BaseQuickAdapter<CommentDetailEntity.CommentDetail, BaseViewHolder>(R.layout.activity_home_appreciate_discover) {
            @Override
            protected void convert(BaseViewHolder helper, CommentDetailEntity.CommentDetail item) {
                bindDiscover(helper,item);
            }

            protected void bindDiscover(final BaseViewHolder helper, final CommentDetailEntity.CommentDetail item) {
                // Cells without images skip the picture, so its view keeps whatever height and
                // image a recycled holder had.
                if (item.getImages().size() > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)helper.getView(R.id.discover_imageI).getLayoutParams();
                    // Height keeps the image's aspect ratio at column width: a 1000 by 1500 image
                    // in a 504-wide column gives 504 * 1.0 / 1000 * 1500 = 756.
                    layoutParams.height = (int)(itemWidth * 1.0 / item.getImages().get(0).getWidth() * item.getImages().get(0).getHeight());
                    helper.getView(R.id.discover_imageI).setLayoutParams(layoutParams);
                    //展示图片
                    ((BaseActivity)getActivity()).imageLoader.loadImage(mContext,((BaseActivity)getActivity()).imageOptions.url(item.getImages().get(0).getUrl()).imageView(helper.getView(R.id.discover_imageI)).build());
                }
                //改变头像
                ((BaseActivity)getActivity()).imageLoader.loadImage(mContext,((BaseActivity)getActivity()).imageOptions.url(item.getAvatar()).imageView(helper.getView(R.id.discover_image)).build());

                // Only like and report are wired as children; a tap elsewhere reaches the item
                // listener and opens the detail page.
                helper.setText(R.id.discover_name,item.getNickname())
                        .setText(R.id.discover_comment,item.getContent())
                        .setText(R.id.dianzan,"  " + item.getLike_num())
                        .setChecked(R.id.dianzan,item.is_like())
                        .addOnClickListener(R.id.dianzan)
                        .addOnClickListener(R.id.discover_report);
            }
        };

        discoverAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.dianzan:
                        likeCheckBox = (CheckBox)view;

                        if (TextUtils.isEmpty(token)) {
                            likeCheckBox.setChecked(false);
                            goToLogin();
                        } else {
                            selectedComment = (CommentDetailEntity.CommentDetail)adapter.getItem(position);

                            likeDiscover();
                        }
                        break;
                    case R.id.discover_report:
                        // The report sheet is shared, so the row's id is stored first and read
                        // when the report action is tapped.
                        commentId = ((CommentDetailEntity.CommentDetail)adapter.getItem(position)).getId();
                        reportDialog.show();
                        break;
                }
            }
        });

        discoverAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Saved so onDiscoverLikeEvent can patch this row when the detail page reports a
                // like change.
                selectedPosition = position;
                Intent intent = new Intent(getActivity(),DiscoverDetailActivity.class);
                intent.putExtra("commentDetail",(CommentDetailEntity.CommentDetail)(adapter.getItem(position)));
                startActivity(intent);
            }
        });

        // Same paging rule as the appreciation list, with its own counter and loader.
        discoverAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                discoverPage++;
                loadDiscover();
            }
        }, homeRv);
    }

    /**
     * Wraps each URL in the ListBean type the image viewer takes as a parcelable list, and opens
     * the viewer at the tapped index.
     */
    private void  openImageViewer (List<String> urls) {
        ArrayList<HomeEntity.Home.StarListBean.ListBean> listBeen = new ArrayList<>();
        for(String url : urls) {
            listBeen.add(new HomeEntity.Home.StarListBean.ListBean(url));
        }

        Intent intent = new Intent(getActivity(), GoodsDetailImageActivity.class);
        intent.putExtra("toIndex",clickedImageIndex);
        intent.putParcelableArrayListExtra("StarListBeanListBean",listBeen);
        startActivity(intent);
    }

    private void goToLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
    /**
     * Requests appreciationPage of the comment list with the current token; the reply is handled
     * on the main thread, and the subscription is added to the activity's disposables.
     */
    private void  loadAppreciation () {
        ((BaseActivity)getActivity()).disposables.add(((BaseActivity) getActivity()).apiFactory.create(CommentApi.class).getComments(token,0L,1L,appreciationPage,pageSize)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new ResourceSubscriber<CommentEntity>() {
                @Override
                public void onNext(CommentEntity commentEntity) {
                    handleAppreciationResponse(commentEntity);
                }

                public void handleAppreciationResponse (CommentEntity commentEntity) {
                    // A non-zero code with a null data list does nothing, leaving the load-more
                    // footer in whatever state it had.
                    if (commentEntity.getCode()==0){
                        if (commentEntity.getData().getData() != null){
                            // Page 1 replaces all rows, which is how reloads and refresh events
                            // clear old data; later pages are appended.
                            if(appreciationPage == 1){
                                appreciationAdapter.setNewData(commentEntity.getData().getData());
                            }else{
                                appreciationAdapter.addData(commentEntity.getData().getData());
                            }
                            // With pageSize 10, a full page of 10 keeps load-more going; fewer
                            // ends it.
                            if (commentEntity.getData().getData().size() < pageSize){//没有更多数据
                                boolean enable = false;
                                // loadMoreEnd gets true only for a first page of under half a
                                // page: with pageSize 10, 3 rows on page 1 pass true, while 7 rows
                                // on page 1 or 3 rows on page 2 pass false.
                                if (commentEntity.getData().getData().size()>=pageSize/2 ||
                                        appreciationPage != 1){
                                    enable = false;
                                }else{
                                    enable = true;
                                }
                                appreciationAdapter.loadMoreEnd(enable);
                            }else{//有更多数据
                                appreciationAdapter.loadMoreComplete();
                            }
                        }

                    }else{
                        // A non-zero code is reported only for load-more pages, which are
                        // stepped back for the retry. A failed first page leaves the current rows
                        // as they are.
                        if (appreciationPage>1) {
                            appreciationPage--;
                            appreciationAdapter.loadMoreFail();
                        }
                    }
                }

                // Any request failure turns the whole fragment's load layout to its error state,
                // whose retry reloads both lists.
                @Override
                public void onError(Throwable t) {
                layoutLoad.showError();
                }

                @Override
                public void onComplete() {
                // Called after a normal reply, whatever its code, so the content becomes visible
                // once the first appreciation request finishes.
                layoutLoad.showContent();
                }
            })
        );
    }

    /**
     * Requests discoverPage of the discover list; the reply handling matches loadAppreciation but
     * never touches layoutLoad.
     */
    private void  loadDiscover () {
        ((BaseActivity)getActivity()).disposables.add(((BaseActivity) getActivity()).apiFactory.create(DiscoverApi.class).getDiscoverList(token,discoverPage,pageSize)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new ResourceSubscriber<CommentEntity>() {
                @Override
                public void onNext(CommentEntity commentEntity) {
                    handleDiscoverResponse(commentEntity);
                }

                public void handleDiscoverResponse (CommentEntity commentEntity) {
                    if (commentEntity.getCode()==0){
                        if (commentEntity.getData().getData() != null){
                            if(discoverPage == 1){
                                discoverAdapter.setNewData(commentEntity.getData().getData());
                            }else{
                                discoverAdapter.addData(commentEntity.getData().getData());
                            }
                            if (commentEntity.getData().getData().size() < pageSize){//没有更多数据
                                boolean enable = false;
                                // With pageSize 10, a first page of 4 passes true and a first page
                                // of 6 passes false; any later short page passes false.
                                if (commentEntity.getData().getData().size()>=pageSize/2 ||
                                        discoverPage != 1){
                                    enable = false;
                                }else{
                                    enable = true;
                                }
                                discoverAdapter.loadMoreEnd(enable);
                            }else{//有更多数据
                                discoverAdapter.loadMoreComplete();
                            }
                        }

                    }else{
                        // A failed first page keeps the existing rows and counter; a later page is
                        // stepped back so the next load-more asks for it again.
                        if (discoverPage>1) {
                            discoverPage--;
                            discoverAdapter.loadMoreFail();
                        }
                    }
                }


                @Override
                public void onError(Throwable t) {
                    // A failed page is stepped back, so the footer's retry asks for it again.
                    if (discoverPage>1) {
                        discoverPage--;
                        discoverAdapter.loadMoreFail();
                    }
                }

                @Override
                public void onComplete() {

                }
            })
        );

    }


    private void  likeAppreciation() {
        // The box stays disabled until the request completes or fails, so one row cannot send two
        // requests at once. By the time this runs, the click has already toggled the box, so
        // isChecked() is the state being requested. The reply acts on this row's box and comment,
        // even when another row is tapped before it comes.
        final CheckBox likeCheckBox = this.likeCheckBox;
        // Copied into finals before the request because the fields can be overwritten by another
        // tap before the reply arrives.
        final CommentDetailEntity.CommentDetail selectedComment = this.selectedComment;
        likeCheckBox.setEnabled(false);
        ((BaseActivity)getActivity()).disposables.add(((BaseActivity) getActivity()).apiFactory.create(CommentApi.class).likeComment(token,selectedComment.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<BaseEntity>() {
                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleLikeAppreciation(baseEntity);
                    }

                    // Success moves the count by one toward the box's state and stores that state
                    // in the comment; a non-zero code flips the box back and shows the server's
                    // message.
                    public void handleLikeAppreciation (BaseEntity baseEntity) {
                        if (baseEntity.getCode() == 0) {
                            // Checked means a like was requested: a count of 4 becomes 5 and a
                            // random reply text is shown; unchecked means an unlike, so 4 becomes
                            // 3.
                            if (likeCheckBox.isChecked()) {
                                selectedComment.setLike_num(selectedComment.getLike_num() + 1);
                                Toast.makeText(getActivity(), RandomTextUtil.randomReback(getActivity().getResources()), Toast.LENGTH_LONG).show();
                            } else {
                                selectedComment.setLike_num(selectedComment.getLike_num() - 1);
                            }

                            selectedComment.setIs_like(likeCheckBox.isChecked());
                            likeCheckBox.setText("  " + selectedComment.getLike_num());
                        } else {
                            // Undoes the tap's toggle so the box matches the comment's unchanged
                            // like state.
                            likeCheckBox.setChecked(!likeCheckBox.isChecked());

                            Toast.makeText(getActivity(),baseEntity.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(getActivity(),"服务器开小差了~", Toast.LENGTH_LONG).show();
                        likeCheckBox.setEnabled(true);
                        likeCheckBox.setChecked(!likeCheckBox.isChecked());
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext on success and on a non-zero code alike, releasing the
                        // box for the next tap.
                        likeCheckBox.setEnabled(true);
                    }
                }));
    }

    /**
     * Same flow as likeAppreciation, sent through the discover API for a discover row.
     */
    private void  likeDiscover() {
        final CheckBox likeCheckBox = this.likeCheckBox;
        final CommentDetailEntity.CommentDetail selectedComment = this.selectedComment;
        // Disabling the box blocks a second tap on this row until the reply or error re-enables
        // it.
        likeCheckBox.setEnabled(false);
        ((BaseActivity)getActivity()).disposables.add(((BaseActivity) getActivity()).apiFactory.create(DiscoverApi.class).likeDiscover(token,selectedComment.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<BaseEntity>() {
                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleLikeDiscover(baseEntity);
                    }

                    // Applies the result to the copied comment and box, not to the current fields,
                    // so a reply updates the row that was tapped.
                    public void handleLikeDiscover (BaseEntity baseEntity) {
                        if (baseEntity.getCode() == 0) {
                            if (likeCheckBox.isChecked()) {
                                selectedComment.setLike_num(selectedComment.getLike_num() + 1);
                                Toast.makeText(getActivity(), RandomTextUtil.randomReback(getActivity().getResources()), Toast.LENGTH_LONG).show();
                            } else {
                                selectedComment.setLike_num(selectedComment.getLike_num() - 1);
                            }

                            selectedComment.setIs_like(likeCheckBox.isChecked());
                            likeCheckBox.setText("  " + selectedComment.getLike_num());
                        } else {
                            // The server refused, so the visual toggle is reversed and the count
                            // is left as it was.
                            likeCheckBox.setChecked(!likeCheckBox.isChecked());

                            Toast.makeText(getActivity(),baseEntity.getMsg(), Toast.LENGTH_LONG).show();

                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Network or parse failure: the box is enabled again and its toggle
                        // reversed, and the count is not changed.
                        t.printStackTrace();
                        Toast.makeText(getActivity(),"服务器开小差了~", Toast.LENGTH_LONG).show();
                        likeCheckBox.setEnabled(true);
                        likeCheckBox.setChecked(!likeCheckBox.isChecked());
                    }



                    @Override
                    public void onComplete() {
                        likeCheckBox.setEnabled(true);
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent (AccountWrapper wrapper) {
        if (wrapper.account!= null) {
            token = wrapper.account.getToken();

            // Completes a discover open that was interrupted by the login prompt, once per tap.
            if (pendingDiscoverOpen) {
                pendingDiscoverOpen = false;
                startActivity(new Intent(getActivity(), DiscoverActivity.class));
            }
        } else {
            token="";
        }
        reloadAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppreciationEvent (AppreciationSubmittedEvent event) {
        appreciationPage=1;
        loadAppreciation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiscoverEvent (DiscoverEvent event) {
        discoverPage=1;
        loadDiscover();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiscoverLikeEvent(DiscoverEvent.BooleanValue value)
    {
        // The row at selectedPosition moves its count by one in the direction of the flag, unless
        // it already holds that state (reloaded after a login while the like was sent). The row
        // then takes the new state and is redrawn.
        if(discoverAdapter.getItem(selectedPosition).is_like() != value.flag) {
        // Example: a row with 5 likes and is_like false receiving flag true goes to 6; had it
        // already been true, the count would stay 5.
        if(value.flag)
            discoverAdapter.getItem(selectedPosition).setLike_num(discoverAdapter.getItem(selectedPosition).getLike_num()+1);
        else
            discoverAdapter.getItem(selectedPosition).setLike_num(discoverAdapter.getItem(selectedPosition).getLike_num()-1);
        }

        discoverAdapter.getItem(selectedPosition).setIs_like(value.flag);
        // Redraws only that row, so its like box and count show the new values without rebinding
        // the whole grid.
        discoverAdapter.notifyItemChanged(selectedPosition);
    }


}
