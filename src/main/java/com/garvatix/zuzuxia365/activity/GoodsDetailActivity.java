/*
 * Shows one product that can be rented or bought. onCreate reads the goods id and login token,
 * then builds the image pager, the web view, the rent and share bottom dialogs and their tag
 * lists, and only after that requests the product detail and the first page of comments. The
 * detail response fills shared lists (colorList, rentPriceList, salePriceList, goodsImages) that
 * the adapters already hold by reference, and it sets the default colorId and rentPriceId that the
 * rent dialog's confirm sends to submitOrder. Favor, like and brand-follow clicks call their APIs
 * and then keep or undo the UI change according to the response code. Any action that needs a
 * login sets a flag, opens LoginActivity and is replayed from onLoginEvent when an account event
 * arrives.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.CommentApi;
import com.garvatix.zuzuxia365.api.FavorApi;
import com.garvatix.zuzuxia365.api.GoodsApi;
import com.garvatix.zuzuxia365.api.OrderApi;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.CommentDetailEntity;
import com.garvatix.zuzuxia365.entity.CommentEntity;
import com.garvatix.zuzuxia365.entity.GoodsDetailEntity;
import com.garvatix.zuzuxia365.entity.HomeEntity;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.RandomTextUtil;
import com.garvatix.zuzuxia365.util.RightSpacingDecoration;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.garvatix.zuzuxia365.widget.ScrollViewTabIndicator;
import com.garvatix.zuzuxia365.widget.imageloader.transform.CircleCropTransform;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Screen state lives in fields shared by the click handlers, the dialog listeners and the network
 * callbacks. Every API call and the bulletin timer observe on AndroidSchedulers.mainThread(), so
 * all of these run on the main thread and can touch views without locking.
 */
public class GoodsDetailActivity extends EventBusActivity {

    @BindView(R.id.brand_image)
    CircleImageView brandImage;
    @BindView(R.id.brand_name)
    TextView brandname;

    @BindView(R.id.detail_name)
    TextView detailName;
    @BindView(R.id.leiji)
    TextView leiji;

    @BindView(R.id.detail_money)
    TextView detailMoney;
    @BindView(R.id.detail_yuanjia)
    TextView detailYuanjia;
    @BindView(R.id.detail_shoujia)
    TextView detailShoujia;
    @BindView(R.id.detail_remark)
    TextView detailRemark;
    @BindView(R.id.detail_viewpager)
    RecyclerViewPager detailViewpager;
    @BindView(R.id.detail_aw)
    WebView detailAw;
    @BindView(R.id.dianzan)
    CheckBox dianzan;
    @BindView(R.id.bulletin_image)
    CircleImageView bulletinImage;
    @BindView(R.id.bulletin_text)
    TextView bulletinText;
    @BindView(R.id.bulletin_layout)
    LinearLayout bulletinLayout;
    @BindView(R.id.brand_focus)
    TextView brandFocus;
    @BindView(R.id.shangping)
    RelativeLayout shangping;
    @BindView(R.id.detail_comment_tab)
    View detail_comment_tab;
    @BindView(R.id.detail_aw_tab)
    View detail_aw_tab;
    @BindView(R.id.detail_tab)
    ScrollViewTabIndicator detailTab;
    @BindView(R.id.scrollview)
    NestedScrollView scrollview;
    @BindView(R.id.detail_comment_count)
    TextView detailCommentCount;
    @BindView(R.id.detail_comment_present)
    TextView detailCommentPresent;
    @BindView(R.id.detail_comment)
    RecyclerView detailComment;
    @BindView(R.id.footer_favor)
    CheckBox footerFavor;
    @BindView(R.id.detail_indicator)
    CircleIndicator detailIndicator;

    /**
     * imageAdapter holds this list directly. The detail handler appends URLs to it and calls
     * notifyDataSetChanged, and openImageGallery reads it when an image is tapped.
     */
    private List<String> goodsImages = new ArrayList<>();
    private BaseQuickAdapter<String, BaseViewHolder> imageAdapter;
    private Animation bulletinEnterAnim;
    private Animation bulletinLeaveAnim;
    /**
     * Bottom sheet for choosing a color and a price. Its holder view owns colorImage,
     * colorFlowLayout, priceFlowLayout and rentPeriodText, which are looked up once in initDialogs
     * and initFlowLayouts.
     */
    private DialogPlus rentDialog;
    private DialogPlus shareDialog;
    ImageView colorImage;
    TagFlowLayout colorFlowLayout;
    TagFlowLayout priceFlowLayout;
    TextView rentPeriodText;

    /**
     * rentPriceAdapter and salePriceAdapter share priceFlowLayout. setRentType decides which of
     * the two is attached.
     */
    TagAdapter<GoodsDetailEntity.GoodsDetail.ColorListBean> colorTagAdapter;
    TagAdapter<GoodsDetailEntity.GoodsDetail.PriceBean> rentPriceAdapter;
    TagAdapter<GoodsDetailEntity.GoodsDetail.PriceBean> salePriceAdapter;

    /**
     * The tag adapters receive these lists by reference in initFlowLayouts. They must stay the
     * same instances, and the detail handler fills them with addAll rather than replacing them.
     */
    List<GoodsDetailEntity.GoodsDetail.ColorListBean> colorList = new ArrayList<GoodsDetailEntity.GoodsDetail.ColorListBean>();
    List<GoodsDetailEntity.GoodsDetail.PriceBean> rentPriceList = new ArrayList<GoodsDetailEntity.GoodsDetail.PriceBean>();
    List<GoodsDetailEntity.GoodsDetail.PriceBean> salePriceList = new ArrayList<GoodsDetailEntity.GoodsDetail.PriceBean>();

    /**
     * -1 means no value. goodsId is -1 when the intent lacked the extra, brandId is -1 before the
     * detail loads, and rentPriceId and colorId are -1 when nothing is selected; the confirm
     * button checks those two before ordering.
     */
    long goodsId =-1L;
    long brandId = -1L;
    long rentPriceId =-1L;
    long colorId = -1L;

    /**
     * One guard covers both favor and like. While either request is running, a click on either is
     * ignored. Each request's onComplete or onError clears the guard.
     */
    boolean actionInProgress = false;
    /**
     * Empty or null while logged out. It is read once in readIntent, replaced in onLoginEvent and
     * passed unchanged with every request.
     */
    String token;
    String goodsRemark = "";
    String goodsName = "";
    String shareImageUrl = "";
    boolean finishAfterOrder = false;
    /**
     * Position of the last tapped pager image, sent to the gallery as its start index.
     */
    int imageIndex = 0;
    /**
     * Set when a favor or follow click had to send the user to login first. onLoginEvent replays
     * the matching request, and that request's end callbacks clear the flag.
     */
    boolean favorAfterLogin = false;
    boolean focusAfterLogin = false;
    /**
     * -1 until the detail loads. After that it is 0 when the brand is already followed and 1 when
     * it is not. requestBrandFocus sends it unchanged, and it flips only on a zero response code.
     */
    int brandFocusState = -1;
    /**
     * Set when confirm was pressed without a token. onLoginEvent clears it and submits the order
     * once.
     */
    boolean pendingOrder;
    /**
     * 1 after the rent button, 2 after the buy button and 0 before either. It decides which price
     * list the price tag clicks index into, and it is sent with the order.
     */
    int rentType;
    /**
     * Either "add" or "del". It is taken from the checkbox state after the click has already
     * toggled it.
     */
    String favorAction;
    /**
     * Local copy of the server's like count. Each successful like request adjusts it by one so the
     * label can be redrawn without reloading the detail.
     */
    int likeCount;
    BaseQuickAdapter<CommentDetailEntity.CommentDetail, BaseViewHolder> commentAdapter;
    /**
     * Nothing in this class changes commentPage, so the strip shows the first commentPageSize
     * comments plus the see-more cell.
     */
    private int commentPage = 1;
    private int commentPageSize = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initDialogs must run before initFlowLayouts, which looks up its views
        // under rentDialog.getHolderView(). Both, and initImageList, must run before the detail response is
        // handled, since that handler writes into their adapters and into colorImage.
        readIntent();
        initWebView();
        this.initDialogs();
        initFlowLayouts();
        initImageList();
        // loadGoodsDetail and loadComments send the token and goodsId set by readIntent above.
        // Their responses are delivered through the main-thread scheduler, so they are handled
        // after onCreate has returned.
        loadGoodsDetail();
        // initCommentAdapter must come before initCommentRecycler, which sets the empty view on
        // commentAdapter and attaches the adapter to the strip.
        initCommentAdapter();
        initCommentRecycler();
        loadComments();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy(). Loading is stopped and
        // JavaScript turned off first, so the page does not keep running while the view is torn
        // down.
        if (detailAw != null) {
            ViewParent parent = detailAw.getParent();
            if (parent!= null) {
                ((ViewGroup) parent).removeView(detailAw);
            }
            detailAw.stopLoading();
            detailAw.getSettings().setJavaScriptEnabled(false);
            detailAw.clearHistory();
            detailAw.removeAllViews();
            detailAw.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The tab indicator is wired again each time, and its alpha goes
        // back to 0 until the next scroll event.
        initTabs();
    }
    @Override
    public int getLayoutId(){
        return R.layout.activity_goods_detail;
    }

    private void initTabs() {
        // Titles and target views are paired by index. Both lists must keep the same order and the
        // same length.
        java.util.List<String> tabTiTles = new ArrayList<>();
        tabTiTles.add("商品");
        tabTiTles.add("晒单");
        tabTiTles.add("详情");

        List<View> tabUis = new ArrayList<>();
        tabUis.add(shangping);
        tabUis.add(detail_comment_tab);
        tabUis.add(detail_aw_tab);

        // The title bar fades in over the first 160dp of scrolling
        detailTab.setupWithScrollView(scrollview, new NestedScrollView.OnScrollChangeListener(){
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Worked case: if dpToPx returns 320 for 160dp, scrollY 80 gives 80/320*255 =
                // 63.75, which the cast turns into 63. A scrollY of 400 is past the range and
                // gives 255, fully opaque.
                float alpha = 0;
                Log.d("locations", "scrollY: " + scrollY);
                if(scrollY <= 0){
                    alpha = 0;
                }else if(scrollY > 0 && scrollY <= DensityUtil.dpToPx(GoodsDetailActivity.this, 160.0)){
                    alpha = (((float) scrollY / DensityUtil.dpToPx(GoodsDetailActivity.this, 160.0)) * 255);
                }else{
                    alpha = 255;
                }
                // back gets a white background with the computed alpha. The same float goes to the
                // tab strip, so both fade together.
                back.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                detailTab.setTabsAlpha(alpha);
            }
        }, tabTiTles,tabUis);
        // Starts transparent, matching scrollY 0, before any scroll event has arrived.
        detailTab.setTabsAlpha(0);
    }

    private void initCommentAdapter() {
        commentAdapter = new BaseQuickAdapter<CommentDetailEntity.CommentDetail, BaseViewHolder>(R.layout.activity_goods_detail_comment_new) {

            @Override
            protected void convert(BaseViewHolder helper, CommentDetailEntity.CommentDetail item) {
                this.bindCommentItem(helper, item);
            }

            protected void bindCommentItem(BaseViewHolder helper, CommentDetailEntity.CommentDetail item) {
                // The last item is a placeholder shown as the "see more" cell
                if(helper.getLayoutPosition() == getItemCount()-1){
                    // In BaseViewHolder, setGone(id, true) shows a view and false hides it. Here
                    // the normal content is hidden and the see-more content is shown.
                    helper.setGone(R.id.normal, false);
                    helper.setGone(R.id.seemore, true);
                }else{
                    helper.setGone(R.id.normal, true);
                    helper.setGone(R.id.seemore, false);
                    // Only real comments reach this branch. The appended placeholder is built with
                    // the no-argument constructor and carries no avatar or images.
                    imageLoader.loadImage(mContext, imageOptions.url(item.getAvatar()).
                            imageView(helper.getView(R.id.tv_comment_avtar)).build());
                    // The count label uses the full images list, but only the first image is shown
                    // as a thumbnail. The thumbnail is hidden when the list is empty.
                    helper.setText(R.id.pic_count, item.getImages().size()+"张");
                    if(item.getImages().size() > 0){
                        helper.setGone(R.id.iv_comment, true);
                        imageLoader.loadImage(mContext, imageOptions.url(item.getImages().get(0).getUrl()).
                                imageView(helper.getView(R.id.iv_comment)).build());
                    }else{
                        helper.setGone(R.id.iv_comment, false);
                    }
                    helper.setText(R.id.tv_comment_nickname, item.getNickname())
                            .setText(R.id.tv_comment_features,item.getContent());
                }
            }
        };
        // Tapping any cell, including the see-more cell, opens the full comment list for this
        // goodsId.
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(GoodsDetailActivity.this, CommentListActivity.class);
                intent.putExtra("goodsId", goodsId);
                startActivity(intent);
            }
        });
    }

    private void initCommentRecycler(){
        // Nested scrolling is turned off so this horizontal strip does not take scroll gestures
        // meant for the enclosing NestedScrollView. Cells get 8dp of right spacing.
        detailComment.setNestedScrollingEnabled(false);
        detailComment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        detailComment.addItemDecoration(new RightSpacingDecoration(DensityUtil.dpToPx(this, 8.0)));
        // BaseQuickAdapter shows this layout while the adapter holds no items, for example before
        // loadComments answers.
        commentAdapter.setEmptyView(getLayoutInflater().inflate(
                R.layout.goods_detail_comment_empty, detailComment, false));
        detailComment.setAdapter(commentAdapter);
    }

    private void openImageGallery(List<String> images){
        // Each URL is wrapped in a ListBean because putParcelableArrayListExtra needs Parcelable
        // items. imageIndex goes along as "toIndex".
        ArrayList<HomeEntity.Home.StarListBean.ListBean> lst = new ArrayList<>();
        for(String s : images){
            lst.add(new HomeEntity.Home.StarListBean.ListBean(s));
        }
        Intent intent = new Intent(this, GoodsDetailImageActivity.class);
        intent.putExtra("toIndex",imageIndex);
        intent.putParcelableArrayListExtra("StarListBeanListBean",lst);
        startActivity(intent);
    }

    private void readIntent() {
        MyApplication application = (MyApplication) getApplication();
        token = application.getToken();
        // goodsId falls back to -1 when the "goodsID" extra is absent, and finishAfterOrder falls
        // back to false when "needFinish" is absent.
        goodsId = getIntent().getLongExtra("goodsID",-1);
        finishAfterOrder = getIntent().getBooleanExtra("needFinish",false);
    }

    private void initWebView() {
        // JavaScript is enabled for the product content page. Wide viewport together with overview
        // mode scales the page to fit the screen width.
        WebSettings settings = detailAw.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
    public void loadGoodsDetail(){
        // The request runs on a new thread and the handler runs on the main thread. The
        // subscription is added to disposables.
        disposables.add(apiFactory.create(GoodsApi.class)
                .getGoodsInfo(token,""+goodsId).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // The response arrives as Object and is cast to GoodsDetailEntity, which
                        // the GoodsApi call is expected to produce.
                        GoodsDetailEntity detailEntity = (GoodsDetailEntity)o;
                        showGoodsDetail(detailEntity);
                    }

                    public void showGoodsDetail(GoodsDetailEntity detailEntity) {
                        // A nonzero code leaves the screen as laid out and shows no message.
                        if (detailEntity.getCode() == 0) {
                            // The totals and the like and favor checkboxes come straight from the
                            // response. likeCount is stored so requestLike can adjust it locally.
                            leiji.setText("累计" + detailEntity.getData().getTotal() + "笔");
                            dianzan.setText("  " + detailEntity.getData().getLike_count());
                            likeCount = detailEntity.getData().getLike_count();
                            dianzan.setChecked(detailEntity.getData().is_like());
                            footerFavor.setChecked(detailEntity.getData().getIs_collect());

                            // Preselect the default color, or the first one when none is marked default
                            int i = 0;
                            colorList.addAll(detailEntity.getData().getColor_list());
                            // i tracks the index and is set to -1 to mark that a default was
                            // found. With colors [A, B default, C], the loop breaks at i=1, and
                            // B's image, id and tag are selected. With no default, i ends at 3,
                            // not -1, so index 0 is used. With an empty list nothing is selected
                            // and colorId stays -1, which blocks confirm.
                            for (GoodsDetailEntity.GoodsDetail.ColorListBean md : detailEntity.getData().getColor_list()) {
                                if (md.isDefault()) {
                                    imageLoader.loadImage(GoodsDetailActivity.this, imageOptions.url(colorList.get(i).getImg()).
                                            transformation(new CircleCropTransform(GoodsDetailActivity.this)).
                                            imageView(colorImage).build());
                                    colorId = colorList.get(i).getColor_id();
                                    colorTagAdapter.setSelectedList(new int[]{i});
                                    i = -1;
                                    break;
                                }
                                ++i;
                            }
                            if (i != -1) {
                                if (colorList.size() > 0) {
                                    imageLoader.loadImage(GoodsDetailActivity.this, imageOptions.url(colorList.get(0).getImg()).
                                            transformation(new CircleCropTransform(GoodsDetailActivity.this)).
                                            imageView(colorImage).build());
                                    colorId = colorList.get(0).getColor_id();
                                    colorTagAdapter.setSelectedList(new int[]{0});
                                }
                            }
                            // salePriceList gets a single entry built from shop_price, so the buy
                            // dialog offers one price tag.
                            rentPriceList.addAll(detailEntity.getData().getPrice());
                            salePriceList.add(new GoodsDetailEntity.GoodsDetail.PriceBean(detailEntity.getData().getShop_price()));
                            // Index 0 is marked selected in both price adapters. This matches
                            // setRentType, which sets rentPriceId to the first entry of the chosen
                            // list.
                            if (rentPriceList.size() > 0) {
                                rentPriceAdapter.setSelectedList(new int[]{0});
                            }
                            salePriceAdapter.setSelectedList(new int[]{0});

                            // shareImageUrl takes the first image and stays empty when there are
                            // none.
                            goodsImages.addAll(detailEntity.getData().getGoods_imgs());
                            if(detailEntity.getData().getGoods_imgs().size() > 0) {
                                shareImageUrl = detailEntity.getData().getGoods_imgs().get(0);
                            }
                            // The adapter already holds goodsImages, so a data-change notice is
                            // enough. The indicator is attached only after the pager's data is in
                            // place.
                            imageAdapter.notifyDataSetChanged();
                            detailIndicator.setRecyclerViewPager(detailViewpager);
                            detailName.setText(detailEntity.getData().getGoods_name());
                            // goodsName and goodsRemark keep their empty defaults when the server
                            // sends empty text. They become the share title and description.
                            if(!TextUtils.isEmpty(detailEntity.getData().getGoods_name())) {
                                goodsName = detailEntity.getData().getGoods_name();
                            }
                            if(!TextUtils.isEmpty(detailEntity.getData().getGoods_remark())) {
                                goodsRemark = detailEntity.getData().getGoods_remark();
                            }
                            detailMoney.setText(detailEntity.getData().getRent_price_section());
                            // The market price string is formatted once for the text and again to
                            // find the span end, so the strikethrough covers the whole string. If
                            // R.string.jia yields 8 characters, the span runs from 0 to 8.
                            SpannableString spannableString = new SpannableString(getString(R.string.jia, "" + detailEntity.getData().getMarket_price()));
                            spannableString.setSpan(new StrikethroughSpan(), 0, getString(R.string.jia, "" + detailEntity.getData().getMarket_price()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            detailYuanjia.setText(spannableString);
                            detailShoujia.setText(getString(R.string.jia, "" + detailEntity.getData().getShop_price()));
                            if (!(TextUtils.isEmpty(detailEntity.getData().getGoods_remark()))) {
                                detailRemark.setVisibility(View.VISIBLE);
                                detailRemark.setText(detailEntity.getData().getGoods_remark());
                            } else {
                                detailRemark.setVisibility(View.GONE);
                            }
                            // is_collect true means the brand is already followed, which gives
                            // brandFocusState 0 and an unselected button. False gives state 1 and
                            // a selected button. handleFocusResult uses the same mapping.
                            brandId = detailEntity.getData().getBrand().getId();
                            imageLoader.loadImage(GoodsDetailActivity.this, imageOptions.url(detailEntity.getData().getBrand().getLogo()).imageView(brandImage).build());
                            brandname.setText(detailEntity.getData().getBrand().getEname());
                            brandFocus.setSelected(!detailEntity.getData().getBrand().isIs_collect());
                            brandFocus.setText(detailEntity.getData().getBrand().isIs_collect() ? R.string.yiguanzhu : R.string.guanzhupinpai2);
                            brandFocusState = detailEntity.getData().getBrand().isIs_collect() ? 0 : 1;
                            // goods_content is loaded as a URL, not as HTML text.
                            detailAw.loadUrl(detailEntity.getData().getGoods_content());
                            startBulletinRotation(detailEntity.getData().getPush_list());
                        }
                    }
                    @Override
                    public void onError(Throwable t) {
                        // A failed request only logs the error, and the screen stays at its layout
                        // defaults.
                        t.printStackTrace();
                    }
                    @Override
                    public void onComplete() {
                    }
                }));
    }
    public void submitOrder(){
        apiFactory.create(OrderApi.class)
                .addOrder(token,goodsId,rentType,rentPriceId,colorId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>(){
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requesting Long.MAX_VALUE lets the response through without backpressure
                        // limits.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleOrderResult((BaseEntity) o);
                    }

                    public void handleOrderResult(BaseEntity baseEntity) {
                        // On success, the order list opens for the same rentType, and this screen
                        // also closes when needFinish was set. A nonzero code shows the server's
                        // message and keeps the screen open.
                        if (baseEntity.getCode() == 0) {
                            Intent intent = new Intent(GoodsDetailActivity.this, MyOrderActivity.class);
                            // rentType 1 (rent) opens the rent orders, and 2 (buy) the purchase orders.
                            intent.putExtra("type", rentType);
                            startActivity(intent);
                            if(finishAfterOrder){
                                finish();
                            }
                        }else{
                            Toast.makeText(GoodsDetailActivity.this,baseEntity.getMsg(),Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void initDialogs() {
        rentDialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.activity_goods_rent))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // Clicks on views inside the dialog content arrive here by id. Any other
                        // id does nothing.
                        switch (view.getId()) {
                            case R.id.cancel:
                                dialog.dismiss();
                                break;
                            case R.id.comfire:
                                // Confirming with no price or no color sends nothing. dialog.dismiss()
                                // is still reached either way.
                                if(rentPriceId != -1 && colorId != -1L) {
                                    if (!TextUtils.isEmpty(token)) {
                                        submitOrder();
                                    } else {
                                        pendingOrder = true;
                                        Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
        // colorImage is looked up after create(), once the holder view exists. The detail handler
        // and the color tag listener both load images into it.
        this.colorImage = rentDialog.getHolderView().findViewById(R.id.detail_iv);

        shareDialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.footer_share))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // Each platform button shares the same title, remark, goods id and image,
                        // then closes the dialog. The URL button copies the product page link
                        // instead.
                        switch (view.getId()) {
                            case R.id.footer_qq:
                                shareToPlatform(SHARE_MEDIA.QQ, goodsName, goodsRemark, ""+goodsId, shareImageUrl);
                                dialog.dismiss();
                                break;
                            case R.id.footer_weixin:
                                shareToPlatform(SHARE_MEDIA.WEIXIN, goodsName, goodsRemark, ""+goodsId, shareImageUrl);
                                dialog.dismiss();
                                break;
                            case R.id.footer_friends:
                                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, goodsName, goodsRemark, ""+goodsId, shareImageUrl);
                                dialog.dismiss();
                                break;
                            case R.id.footer_sina:
                                shareToPlatform(SHARE_MEDIA.SINA, goodsName, goodsRemark, ""+goodsId, shareImageUrl);
                                dialog.dismiss();
                                break;
                            case R.id.footer_qqzone:
                                shareToPlatform(SHARE_MEDIA.QZONE, goodsName, goodsRemark, ""+goodsId, shareImageUrl);
                                dialog.dismiss();
                                break;
                            case R.id.footer_url:
                                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                                // Same page link that shareToPlatform builds from goodsId.
                                clipboardManager.setText("http://www.shop.example/h5/mine/commodity.html?goods_id="+goodsId);
                                Toast.makeText(GoodsDetailActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                break;
                            case R.id.footer_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
    }

    private void shareToPlatform(SHARE_MEDIA platform,
                                 String title,
                                 String summary,
                                 String goodsId,
                                 String imageUrl){
        // The thumbnail URL replaces every "/goods/" in the image URL with "/goods/thumb/", so
        // a/goods/x.jpg becomes a/goods/thumb/x.jpg.
        UMImage image = new UMImage(GoodsDetailActivity.this, imageUrl.replace("/goods/","/goods/thumb/"));
        // goodsId here is the String parameter, already converted from the long field by the
        // caller.
        UMWeb web = new UMWeb("http://www.shop.example/h5/mine/commodity.html?goods_id="+goodsId);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(summary);
        new ShareAction(GoodsDetailActivity.this).setPlatform(platform)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {


                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // Only failures are reported to the user. Start, result and cancel
                        // callbacks do nothing.
                        Toast.makeText(GoodsDetailActivity.this,"失败"+throwable.getMessage(),Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();
    }

    private void initFlowLayouts() {

        LayoutInflater mInflater = LayoutInflater.from(this);

        // colorFlowLayout must be assigned before any tag is drawn, because getView inflates each
        // tag against it as the parent.
        colorFlowLayout = rentDialog.getHolderView().findViewById(R.id.color_flowlayout);

        colorTagAdapter = new TagAdapter<GoodsDetailEntity.GoodsDetail.ColorListBean>(colorList) {
            @Override
            public View getView(FlowLayout parent, int position, GoodsDetailEntity.GoodsDetail.ColorListBean color) {
                TextView tv = (TextView) mInflater.inflate(R.layout.activity_goods_rent_item,
                        colorFlowLayout, false);
                tv.setText(color.getName());
                return tv;
            }
        };
        colorFlowLayout.setAdapter(colorTagAdapter);
        colorFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping the selected color again clears colorId to -1, and confirm then sends
                // nothing. Tapping another color selects its id and loads its image into the
                // dialog preview.
                if (colorId == colorList.get(position).getColor_id()) {
                    colorId = -1L;
                } else {
                    colorId = colorList.get(position).getColor_id();
                    imageLoader.loadImage(view.getContext(), imageOptions.
                            url(colorList.get(position).getImg()).imageView(colorImage).build());
                }
                return true;
            }
        });


        priceFlowLayout = rentDialog.getHolderView().findViewById(R.id.price_flowlayout);
        rentPeriodText = rentDialog.getHolderView().findViewById(R.id.zuqi);

        rentPriceAdapter = new TagAdapter<GoodsDetailEntity.GoodsDetail.PriceBean>(rentPriceList) {
            @Override
            public View getView(FlowLayout parent, final int position,GoodsDetailEntity.GoodsDetail.PriceBean price) {
                TextView tv = (TextView) mInflater.inflate(R.layout.activity_goods_rent_item,
                        priceFlowLayout, false);
                // A price of 30 for 7 days reads "30元/7天". Sale tags below show only "30元".
                tv.setText(price.getPrice() + "元/" + price.getDay() + "天");
                return tv;
            }
        };
        salePriceAdapter = new TagAdapter<GoodsDetailEntity.GoodsDetail.PriceBean>(salePriceList) {
            @Override
            public View getView(FlowLayout parent, int position, GoodsDetailEntity.GoodsDetail.PriceBean price) {
                TextView tv = (TextView) mInflater.inflate(R.layout.activity_goods_rent_item,
                        priceFlowLayout, false);
                tv.setText(price.getPrice() + "元");
                return tv;
            }
        };
        // One listener serves both price adapters. rentType chooses which list the position
        // indexes into, matching the adapter that setRentType attached. Tapping the selected price
        // again clears rentPriceId to -1.
        priceFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if(rentType == 1) {
                    if (rentPriceId == rentPriceList.get(position).getRent_price_id()) {
                        rentPriceId = -1L;
                    } else {
                        rentPriceId = rentPriceList.get(position).getRent_price_id();
                    }
                }else{
                    if (rentPriceId == salePriceList.get(position).getRent_price_id()) {
                        rentPriceId = -1L;
                    } else {
                        rentPriceId = salePriceList.get(position).getRent_price_id();
                    }
                }
                return true;
            }
        });
    }

    public void setRentType(boolean rentType){
        // The dialog opens with the first price of the chosen list already in effect. rentPriceId
        // gets that entry's id, and the matching adapter is attached to the shared
        // priceFlowLayout.
        this.rentType = rentType ? 1 : 2;
        if(this.rentType == 1){
            this.rentPeriodText.setText("租期");
            // Before the detail loads, or when there are no prices, it returns before
            // rentDialog.show(). Only the label is updated.
            if(rentPriceList == null || rentPriceList.size() == 0){
                return;
            }
            this.rentPriceId = rentPriceList.get(0).getRent_price_id();
            this.priceFlowLayout.setAdapter(rentPriceAdapter);
        }else{
            this.rentPeriodText.setText("售价");
            if(salePriceList == null || salePriceList.size() == 0){
                return;
            }
            this.rentPriceId = salePriceList.get(0).getRent_price_id();
            this.priceFlowLayout.setAdapter(salePriceAdapter);
        }
        // show() comes last, so the dialog opens with its label, adapter and default price already
        // set.
        rentDialog.show();
    }

    private void initImageList(){
        // Built on goodsImages by reference, so items appear once the detail handler fills that
        // list and sends the data-change notice.
        this.imageAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.activity_goods_detail_item, goodsImages){
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                this.bindGoodsImage(helper, item);
            }

            protected void bindGoodsImage(BaseViewHolder holder, String url) {
                // Passes null as the transformation, unlike the circle-cropped color preview, so
                // pager images keep their full shape.
                imageLoader.loadImage(mContext, imageOptions.url(url).transformation(null).
                        imageView(holder.getView(R.id.iv_goods_detail)).build());
            }
        };
        this.imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped position is stored before the gallery opens, because openImageGallery
                // sends it as the start index.
                GoodsDetailActivity.this.imageIndex = position;
                GoodsDetailActivity.this.openImageGallery(GoodsDetailActivity.this.goodsImages);
            }
        });
        // Horizontal pager with nested scrolling off, for the same reason as the comment strip.
        this.detailViewpager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.detailViewpager.setAdapter(this.imageAdapter);
        detailViewpager.setNestedScrollingEnabled(false);
    }
    @OnClick({R.id.dianzan,
            R.id.brand_image,
            R.id.brand_focus,
            R.id.detail_comment_present,
            R.id.footer_fenxiang,
            R.id.footer_favor,
            R.id.footer_woyaozu,
            R.id.footer_woyaomai})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.footer_fenxiang:
                shareDialog.show();
                break;
            case R.id.footer_favor:
                // The CheckBox has already toggled when this runs, so isChecked is the state the
                // user asked for: checked means add, unchecked means del. Without a token, the box
                // is reset, the guard is released and an add is queued for after login.
                if(!actionInProgress) {
                    this.actionInProgress = true;
                    if(TextUtils.isEmpty(token)){
                        ((CheckBox)view).setChecked(false);
                        this.actionInProgress = false;
                        favorAfterLogin = true;
                        this.favorAction = "add";
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    if(footerFavor.isChecked()){
                        this.favorAction = "add";
                    }else{
                        this.favorAction = "del";
                    }
                    // actionInProgress is true at this point, so this disables the box while the
                    // request runs.
                    footerFavor.setEnabled(!actionInProgress);
                    requestFavor();
                }
                break;
            case R.id.footer_woyaomai:
                setRentType(false);
                break;
            case R.id.footer_woyaozu:
                setRentType(true);
                break;
            case R.id.brand_image:
                openBrandDetail(""+this.brandId);
                break;
            case R.id.brand_focus:
                // The button is disabled before the token check. During the login detour it stays
                // disabled until the replayed requestBrandFocus ends.
                this.brandFocus.setEnabled(false);
                if(TextUtils.isEmpty(token)){
                    focusAfterLogin = true;
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                toggleBrandFocus();
                break;

            case R.id.dianzan:
                // Same guard as favor. Without a token, the box is unchecked and no like is queued
                // for after login.
                if(!this.actionInProgress) {
                    this.actionInProgress = true;
                    if(TextUtils.isEmpty(token)) {
                        ((CheckBox)view).setChecked(false);
                        this.actionInProgress = false;
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    dianzan.setEnabled(!actionInProgress);
                    requestLike();
                }
                break;
            case R.id.detail_comment_present:
                // Same target as tapping any comment cell.
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("goodsId", goodsId);
                startActivity(intent);
                break;
        }
    }
    /**
     * Delegates to requestBrandFocus. The direction comes from brandFocusState, not from an
     * argument.
     */
    public void toggleBrandFocus(){
        requestBrandFocus();
    }
    public void requestBrandFocus(){
        // Sends brandFocusState as it was before the call, and the handler flips it only after a
        // zero code.
        apiFactory.create(FavorApi.class).addFavorBrand(token,""+brandId,brandFocusState)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>(){

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Cancelled with the screen's other requests when it is destroyed.
                        disposables.add(Disposables.fromSubscription(s));
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleFocusResult((BaseEntity)o);
                    }

                    public void handleFocusResult(BaseEntity baseEntity){
                        if(baseEntity.getCode() == 0){
                            // After login, the brand is shown as followed on both success and
                            // failure, with state 0. Otherwise a success flips the state: 1 (not
                            // followed) becomes 0, unselected with the followed text, and 0
                            // becomes 1.
                            if(focusAfterLogin){
                                brandFocusState = 0;
                            }else {
                                brandFocusState = (brandFocusState == 1) ? 0 : 1;
                            }
                            brandFocus.setSelected(brandFocusState == 1);
                            brandFocus.setText(brandFocusState == 1 ? R.string.guanzhupinpai2 : R.string.yiguanzhu);
                        }else{
                            if(focusAfterLogin){
                                brandFocusState = 0;
                                brandFocus.setSelected(false);
                                brandFocus.setText(R.string.yiguanzhu);
                            }else{
                                Toast.makeText(GoodsDetailActivity.this,baseEntity.getMsg(),Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable t) {
                        // Both end paths re-enable the button and clear focusAfterLogin, so the
                        // next click is handled as a normal toggle.
                        brandFocus.setEnabled(true);
                        focusAfterLogin = false;
                        t.printStackTrace();
                        Toast.makeText(GoodsDetailActivity.this,"操作异常",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        brandFocus.setEnabled(true);
                        focusAfterLogin = false;
                    }
                });
    }

    private void openBrandDetail(String brandId){
        Intent intent = new Intent(this, BrandDetailActivity.class);
        intent.putExtra("brandId",brandId);
        startActivity(intent);
    }

    public void requestFavor(){
        apiFactory.create(FavorApi.class).dealFavorGoods(token,goodsId,favorAction)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>(){
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Cancelled with the screen's other requests when it is destroyed.
                        disposables.add(Disposables.fromSubscription(s));
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleFavorResult((BaseEntity) o);
                    }
                    public void handleFavorResult(BaseEntity baseEntity) {
                        if (baseEntity.getCode() == 0) {
                            // After login, the box is forced to checked whether or not the add
                            // succeeded. Otherwise a success keeps the user's toggle, and a
                            // failure undoes it and shows the server message.
                            if (favorAfterLogin) {
                                footerFavor.setChecked(true);
                            }
                        } else {
                            if (favorAfterLogin) {
                                footerFavor.setChecked(true);
                            } else {
                                footerFavor.setChecked(!footerFavor.isChecked());
                                Toast.makeText(GoodsDetailActivity.this, baseEntity.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t){
                        // actionInProgress is still true here, so this re-enables the box before
                        // the guard is cleared. Error and completion reset the same flags.
                        footerFavor.setEnabled(actionInProgress);
                        actionInProgress = false;
                        favorAfterLogin = false;
                        t.printStackTrace();
                    }
                    @Override
                    public void onComplete(){
                        footerFavor.setEnabled(actionInProgress);
                        actionInProgress = false;
                        favorAfterLogin = false;
                    }
                });
    }

    public void requestLike(){
        // Only the goods id is sent. Whether this was a like or an unlike is read back from the
        // box state when the response arrives.
        apiFactory.create(FavorApi.class).likeGoods(token,goodsId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>(){

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Cancelled with the screen's other requests when it is destroyed.
                        disposables.add(Disposables.fromSubscription(s));
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleLikeResult((BaseEntity)o);
                    }

                    public void handleLikeResult(BaseEntity baseEntity){
                        if(baseEntity.getCode() == 0){
                            // If likeCount is 10 and the box is now checked, the count becomes 11,
                            // the label reads "  11" and a random reply text is shown; unchecked
                            // gives 9. A nonzero code flips the box back and leaves the count
                            // unchanged.
                            if (dianzan.isChecked()) {
                                likeCount += 1;
                                Toast.makeText(GoodsDetailActivity.this,RandomTextUtil.randomReback(GoodsDetailActivity.this.getResources()),Toast.LENGTH_LONG).show();
                            } else {
                                likeCount -= 1;
                            }
                            dianzan.setText("  " + likeCount);
                        }else{
                            dianzan.setChecked(!dianzan.isChecked());
                            Toast.makeText(GoodsDetailActivity.this,baseEntity.getMsg(),Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(Throwable t) {
                        // Same order as in requestFavor: the box is re-enabled while the guard is
                        // still true, then the guard is cleared.
                        dianzan.setEnabled(actionInProgress);
                        actionInProgress = false;
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        dianzan.setEnabled(actionInProgress);
                        actionInProgress = false;
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(AccountWrapper event) {
        // Events with a null account are ignored. Only one deferred action runs per login, checked
        // in this order: pending order, then favor, then brand follow. With none pending, the
        // comments reload with the new token.
        if(event.account != null){
            token = event.account.getToken();
            if(pendingOrder){
                pendingOrder = false;
                submitOrder();
            }else if(favorAfterLogin){
                // The guard and the disabled box mirror a normal favor click. favorAction is still
                // "add" from the click that led to login.
                actionInProgress = true;
                footerFavor.setEnabled(!actionInProgress);
                requestFavor();
            }else if(focusAfterLogin){
                toggleBrandFocus();
            }else{
                loadComments();
            }
        }
    }

    private void loadComments(){
        // Requests page commentPage with commentPageSize items. The result replaces the strip
        // through setNewData.
        disposables.add(apiFactory.create(CommentApi.class)
                .getComments(token,goodsId,1L,commentPage,commentPageSize).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<Object>() {

                    @Override
                    public void onNext(Object o) {
                        handleCommentResult((CommentEntity)o);
                    }
                    public void handleCommentResult(CommentEntity entity){
                        // A zero code with null data leaves the strip as it was. A nonzero code is
                        // reported only for pages after the first, so a failed first page shows
                        // nothing.
                        if(entity.getCode()==0){
                            if(entity.getData().getData() != null) {
                                // Placeholder item rendered as the "see more" cell. The page replaces
                                // the strip, so a reload after login does not repeat it.
                                entity.getData().getData().add(new CommentDetailEntity.CommentDetail());
                                commentAdapter.setNewData(entity.getData().getData());
                                // Total 12 with praise_rate 95 shows "(12)" and "95%". A total of
                                // 0 hides the rate.
                                detailCommentCount.setText("(" + entity.getData().getTotal() + ")");
                                if(entity.getData().getTotal() > 0) {
                                    detailCommentPresent.setText(entity.getData().getPraise_rate() + "%");
                                    detailCommentPresent.setVisibility(View.VISIBLE);
                                }else{
                                    detailCommentPresent.setVisibility(View.GONE);
                                }
                            }
                        }else if(commentPage > 1){
                            Toast.makeText(GoodsDetailActivity.this,"加载更多评论失败",Toast.LENGTH_LONG).show();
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

    private void startBulletinRotation(final ArrayList<GoodsDetailEntity.GoodsDetail.PushListBean> renewList) {
        bulletinEnterAnim = AnimationUtils.loadAnimation(this, R.anim.bulletin_enter);
        // setFillAfter keeps the layout at each animation's end state between runs.
        bulletinEnterAnim.setFillAfter(true);
        bulletinLeaveAnim = AnimationUtils.loadAnimation(this, R.anim.bulletin_leave);
        bulletinLeaveAnim.setFillAfter(true);
        // interval(2, 11, SECONDS) emits 0 after two seconds and one more value every eleven
        // seconds. take(size) stops after size values, and each value is used as a list index.
        // With three bulletins, they appear at 2s, 13s and 24s. An empty list completes at once
        // and hides the bar.
        Observable.interval(2, 11L, TimeUnit.SECONDS).take(renewList.size())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        showNextBulletin(value);
                    }

                    public void showNextBulletin(Long value){
                        // When bulletinLayout is null, the timer is disposed and no bulletin is
                        // shown.
                        if(bulletinLayout == null) {
                            disposable.dispose();
                        }else {
                            GoodsDetailActivity.this.showBulletin(renewList.get(value.intValue()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs once take has passed all values, and hides the bar.
                        if(bulletinLayout != null) {
                            bulletinLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void showBulletin(GoodsDetailEntity.GoodsDetail.PushListBean bean) {
        if(bulletinLayout != null) {
            imageLoader.loadImage(this, imageOptions.url(bean.getAvatar()).imageView(bulletinImage).build());
            bulletinText.setText(bean.getContent());
            // A leave animation still attached from the previous bulletin is cleared before the
            // enter animation starts.
            if (this.bulletinLayout.getAnimation() == this.bulletinLeaveAnim) {
                this.bulletinLayout.clearAnimation();
            }
            this.bulletinLayout.setVisibility(View.VISIBLE);
            this.bulletinLayout.startAnimation(this.bulletinEnterAnim);
            // Five seconds after entering, the leave animation replaces the enter one. With the
            // 11-second interval, each bulletin stays about five seconds before leaving, then a
            // gap follows before the next. The null checks cover the layout being cleared during
            // the wait.
            this.bulletinLayout.postDelayed(new Runnable() {
                public void run() {
                    if (GoodsDetailActivity.this.bulletinLayout != null) {
                        GoodsDetailActivity.this.bulletinLayout.clearAnimation();
                    }
                    if (GoodsDetailActivity.this.bulletinLayout != null) {
                        GoodsDetailActivity.this.bulletinLayout.startAnimation(GoodsDetailActivity.this.bulletinLeaveAnim);
                    }
                }
            }, 5000);
        }
    }
}
