/*
 * Shows a two-column, paged grid of goods with sort tabs, a right-hand filter drawer and a
 * favourite heart on each item. Sort taps, drawer saves, choices returned from other screens
 * through EventBus, login changes and refreshes all set page and call loadGoods. loadGoods turns
 * the shared filter fields into request parameters through buildParams and buildKeyword, and
 * handleGoods either replaces or appends the list. loadConfig fills the drawer's attribute rows
 * and the crowd, style and movement choices. The view is built once and reused, and onDestroy
 * cancels the three open requests before unbinding views and unregistering from EventBus.
 */
package com.garvatix.zuzuxia365.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.FavorApi;
import com.garvatix.zuzuxia365.api.GoodsApi;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.GoodsBrandActivity;
import com.garvatix.zuzuxia365.activity.GoodsCrowdActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.activity.MainActivity;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.event.CrowdFilterEvent;
import com.garvatix.zuzuxia365.event.BrandPickerEvent;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.GoodsConfigEntity;
import com.garvatix.zuzuxia365.entity.GoodsEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.DividerItemDecoration;
import com.garvatix.zuzuxia365.util.GridSpacingDecoration;
import com.garvatix.zuzuxia365.util.KeyboardUtil;
import com.garvatix.zuzuxia365.util.NetworkUtils;
import com.garvatix.zuzuxia365.widget.LayoutLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * The fragment alone holds the filter state in the fields below, and every goods request reads it
 * only when it is sent, so a change takes effect with the next loadGoods call.
 */
public class GoodsFragment extends Fragment {


    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.goods_rv)
    RecyclerView goodsRv;
    @BindView(R.id.attribute_rv)
    RecyclerView attributeRv;
    @BindView(R.id.goods_srl)
    SwipeRefreshLayout goodsSrl;

    @BindView(R.id.layout_load)
    LayoutLoad layoutLoad;
    @BindView(R.id.chongzhi)
    TextView chongzhi;
    @BindView(R.id.baocunshaixuan)
    TextView baocun;
    @BindView(R.id.totop)
    ImageView totop;

    /**
     * Heart of the most recently tapped goods item; sendFavor copies it into a local so that a
     * later tap cannot redirect an earlier reply.
     */
    CheckBox favorCheckBox;

    private View rootView;
    BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder> goodsAdapter;
    BaseQuickAdapter<GoodsConfigEntity.GoodsConfig.Search.Attribute, BaseViewHolder> attributeAdapter;
    View attributeHeader;
    EditText minPriceInput, maxPriceInput;

    GoodsConfigEntity.GoodsConfig.Crowd crowdInfo;
    GoodsConfigEntity.GoodsConfig.Search.Attribute styleAttribute, movementAttribute;

    Unbinder unbinder;
    /**
     * True only while a load-more request runs; it tells onError and handleGoods to step page back
     * on failure.
     */
    boolean loadingMore = false;
    /**
     * page starts at 1, and page 1 means the list is replaced rather than appended; handleGoods
     * also compares a reply's size with pageSize to decide whether more pages exist.
     */
    int pageSize = 10, page = 1;
    /**
     * Set from a CrowdFilterEvent with flag 0 and sent as the "crowd" parameter.
     */
    String selectedCrowd = "";
    String brandIds = "";
    /**
     * True when brandIds came from the brand picker screen; tapping any tag in the drawer's 品牌 row
     * sets it false, after which buildKeyword takes brandIds from the drawer choice.
     */
    boolean brandSelected = false;
    String keyword = "";
    /**
     * Flipped between "asc" and "desc" by the rent price tab.
     */
    String rentPriceOrder = "asc";
    /**
     * 0 is sent when no price was entered or after the drawer was reset.
     */
    int minPrice = 0, maxPrice = 0;

    /**
     * Id, heart and action of the last tapped item; the action is "add" or "del" depending on the
     * heart's new checked state.
     */
    long favorGoodsId;
    String token, favorAction;
    List<GoodsEntity.GoodsWarp.Goods> goodsList = new ArrayList<>();
    List<GoodsConfigEntity.GoodsConfig.Search.Attribute> attributeList = new ArrayList<>();
    /**
     * Attribute name, taken from the flow layout's tag, mapped to the chosen tag value; a tag
     * tapped off keeps its key with "", and such entries still reach buildKeyword.
     */
    Map<String, String> selectedConditions = new HashMap<>();
    /**
     * Attribute name mapped to the index of the tag shown as picked when the drawer rebinds; only
     * CrowdFilterEvent fills it, for 风格 and 机芯.
     */
    Map<String, Integer> conditionIndexes = new HashMap<>();
    /**
     * True from sending a favourite request until its onComplete or onError; while it is true,
     * further heart taps are undone.
     */
    boolean favorPending = false;
    GoodsEntity.GoodsWarp.Goods favorItem;
    /**
     * Kept so onDestroy can cancel them, and so a newer goods request can cancel an older one.
     */
    Subscription configSubscription, goodsSubscription, favorSubscription;

    /**
     * One map is reused for every goods request; buildParams writes all ten keys each time, so no
     * value from an earlier request survives.
     */
    HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Each is 0 or 1 and is flipped by its tab.
     */
    int isHot = 0, isNew = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives the view, so binding, EventBus registration and the first load run
        // once per fragment instance; EventBus throws if the same subscriber registers twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_goods, null);
            unbinder = ButterKnife.bind(this, rootView);
            EventBus.getDefault().register(this);
            // Read once here; onLoginEvent keeps it current afterwards.
            token = ((MyApplication) getActivity().getApplication()).getToken();
            // Order matters: initHeader inflates attributeHeader, which initAdapters adds to the
            // attribute adapter, and initRecyclers attaches adapters that must already exist.
            initLoadLayout();
            initHeader();
            initAdapters();
            initRecyclers();
            initRefresh();
            refresh();
        }
        // A reused view can still be attached to the container from an earlier onCreateView, and a
        // View can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;

    }

    /**
     * The spinner is shown first, then config and goods load in parallel; only the goods reply
     * clears the spinner.
     */
    private void refresh() {
        goodsSrl.setRefreshing(true);
        loadConfig();
        loadGoods();
    }


    /**
     * The sort tabs change one field and reload from page 1, and the other tabs open the drawer or
     * another screen whose choice comes back through an EventBus handler below.
     */
    @OnClick({R.id.goods_zujia, R.id.goods_renqi, R.id.goods_xinpin, R.id.goods_shaixuan, R.id.goods_renqun, R.id.goods_brand, R.id.goods_fengge, R.id.goods_jixin,R.id.totop})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.goods_zujia:
                // The order starts at "asc", so the first tap requests "desc" and the next one
                // "asc" again.
                if ("asc".equals(rentPriceOrder)) {
                    rentPriceOrder = "desc";
                } else {
                    rentPriceOrder = "asc";
                }
                // The sort changed, so the list restarts at page 1 and handleGoods replaces it
                // instead of appending.
                page = 1;
                goodsSrl.setRefreshing(true);
                loadGoods();
                break;
            case R.id.goods_renqi:
                isHot = isHot == 0 ? 1 : 0;
                page = 1;
                goodsSrl.setRefreshing(true);
                loadGoods();
                break;
            case R.id.goods_xinpin:
                isNew = isNew == 0 ? 1 : 0;
                page = 1;
                goodsSrl.setRefreshing(true);
                loadGoods();
                break;
            case R.id.goods_shaixuan:
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.goods_renqun:
                // crowdInfo stays null until loadConfig succeeds; until then the tap does nothing.
                if (crowdInfo != null) {
                    Intent intent = new Intent(getActivity(), GoodsCrowdActivity.class);
                    intent.putExtra("crowds", crowdInfo);
                    intent.putExtra("crowd", selectedCrowd);
                    startActivity(intent);
                }
                break;
            case R.id.goods_brand:
                Intent intent = new Intent(getActivity(), GoodsBrandActivity.class);
                // Earlier brands are passed back only when they came from the picker. Example:
                // brandIds "12,34" splits into {"12","34"} and becomes the long array {12, 34}.
                if (brandSelected && !TextUtils.isEmpty(brandIds)) {
                    String[] temp = brandIds.split(",");
                    long[] ids = new long[temp.length];
                    for (int i = 0; i < temp.length; i++) {
                        ids[i] = Long.valueOf(temp[i]);
                    }
                    intent.putExtra("ids", ids);
                }
                startActivity(intent);
                break;
            case R.id.goods_fengge:
                if (styleAttribute != null) {
                    Intent intent1 = new Intent(getActivity(), GoodsCrowdActivity.class);
                    // The style attribute is wrapped in a Crowd so the same crowd screen can show
                    // it; flag 1 makes the reply land on 风格 in onGoodsCrowdEvent.
                    intent1.putExtra("crowds", new GoodsConfigEntity.GoodsConfig.Crowd(styleAttribute.getName(), styleAttribute.getData()));
                    intent1.putExtra("crowd", selectedConditions.containsKey("风格") ? selectedConditions.get("风格") : "");
                    intent1.putExtra("flag", 1);
                    startActivity(intent1);
                }
                break;
            case R.id.goods_jixin:
                if (movementAttribute != null) {
                    Intent intent2 = new Intent(getActivity(), GoodsCrowdActivity.class);
                    // Same screen for the attribute at index 2; flag 2 sends the reply to the 机芯
                    // branch of onGoodsCrowdEvent.
                    intent2.putExtra("crowds", new GoodsConfigEntity.GoodsConfig.Crowd(movementAttribute.getName(), movementAttribute.getData()));
                    intent2.putExtra("crowd", selectedConditions.containsKey("机芯") ? selectedConditions.get("机芯") : "");
                    intent2.putExtra("flag", 2);
                    startActivity(intent2);
                }
                break;
            case R.id.totop:
                // The button hides at once; the scroll listener shows it again once the list
                // settles past position 4.
                goodsRv.smoothScrollToPosition(0);
                totop.setVisibility(View.GONE);
            default:
                break;
        }
    }

    private void initLoadLayout() {
        // Retry reloads both config and goods, but only when a network is connected; otherwise the
        // activity's wifi dialog is shown.
        layoutLoad.setOnRetryListener(new LayoutLoad.OnRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    ((BaseActivity) getActivity()).showWifiDialog();
                } else {
                    refresh();
                }
            }
        });
    }

    private void initHeader() {
        // Inflated against attributeRv's parent for its layout params but not attached;
        // initAdapters adds it as the attribute list's header, so the price inputs scroll with the
        // attribute rows.
        attributeHeader = getLayoutInflater().inflate(R.layout.activity_goods_attribute_header, (ViewGroup) attributeRv.getParent(), false);
        minPriceInput = attributeHeader.findViewById(R.id.minprice);
        maxPriceInput = attributeHeader.findViewById(R.id.maxprice);
        // Reset clears the prices and drawer picks without loading anything; the list changes only
        // when save or another trigger calls loadGoods. Each rebind gives every flow layout a new
        // adapter, and with conditionIndexes empty no tag is shown as picked.
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minPriceInput.setText("");
                maxPriceInput.setText("");
                minPrice = 0;
                maxPrice = 0;
                resetFilter();
                attributeAdapter.notifyDataSetChanged();
            }
        });

        baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field leaves the earlier bound in place. Integer.valueOf throws
                // NumberFormatException on text that is not an integer or is out of int range;
                // such a price is refused with a toast and nothing is loaded.
                try {
                    if (!TextUtils.isEmpty(minPriceInput.getText().toString())) {

                        minPrice = Integer.valueOf(minPriceInput.getText().toString());
                        KeyboardUtil.hideKeyboard(minPriceInput, getActivity());
                    }
                    if (!TextUtils.isEmpty(maxPriceInput.getText().toString())) {


                        maxPrice = Integer.valueOf(maxPriceInput.getText().toString());
                        KeyboardUtil.hideKeyboard(maxPriceInput, getActivity());
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "请输入正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saving applies the prices and all drawer picks together, so loading starts again
                // from page 1.
                page = 1;
                goodsSrl.setRefreshing(true);
                loadGoods();
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
    }

    private void initAdapters() {
        goodsAdapter = new BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder>(R.layout.activity_goods_item_new, goodsList) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsEntity.GoodsWarp.Goods item) {
                ((BaseActivity) getActivity()).imageLoader.loadImage(mContext, ((BaseActivity) getActivity()).imageOptions.url(item.getGoods_img()).imageView(helper.getView(R.id.item_pic)).build());
                helper.setText(R.id.item_brand, item.getColor_sum());
                helper.setText(R.id.item_goods, item.getColor_sum() + "  " + item.getGoods_name());
                helper.setText(R.id.item_rent, item.getRent_price_day());
                // The goods id is stored as the heart's tag for the child-click handler. The
                // checked state is reset from is_collect on every bind, which is why sendFavor
                // writes the new state back into the goods.
                helper.setChecked(R.id.item_like, item.getIs_collect()).setTag(R.id.item_like, item.getGoods_id());
                helper.addOnClickListener(R.id.item_like);
                ImageView biaoshi = helper.getView(R.id.item_new);
                // is_new wins over is_just_new; with neither, the badge is hidden, which also
                // clears a badge left on a recycled holder.
                if (item.getIs_new()) {
                    biaoshi.setVisibility(View.VISIBLE);
                    biaoshi.setImageResource(R.mipmap.goods_xinpin);
                } else {
                    if (item.is_just_new()) {
                        biaoshi.setVisibility(View.VISIBLE);
                        biaoshi.setImageResource(R.mipmap.goods_new);
                    } else {
                        biaoshi.setVisibility(View.GONE);
                    }
                }
            }
        };

        goodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tag set in convert is a boxed Long and is unboxed here.
                favorGoodsId = (long) view.getTag();
                favorCheckBox = (CheckBox) view;
                favorItem = (GoodsEntity.GoodsWarp.Goods) adapter.getItem(position);
                // The click has already toggled the checkbox, so isChecked is the state the user
                // asked for: checked means "add", unchecked "del".
                if (favorCheckBox.isChecked()) {
                    favorAction = "add";
                } else {
                    favorAction = "del";
                }
                // An empty token means logged out: the heart is unchecked again and the login
                // screen opens; a later AccountWrapper event sets the token and reloads the list.
                if (!TextUtils.isEmpty(token)) {
                    favorGoods();
                } else {
                    favorCheckBox.setChecked(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);

                intent.putExtra("goodsID", ((GoodsEntity.GoodsWarp.Goods) adapter.getItem(position)).getGoods_id());
                startActivity(intent);
            }
        });

        goodsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page is advanced before the request, and loadingMore marks it as a load-more
                // request so a failure steps page back and calls loadMoreFail instead of only
                // stopping the refresh spinner.
                loadingMore = true;
                page++;
                loadGoods();
            }
        }, goodsRv);

        attributeAdapter = new BaseQuickAdapter<GoodsConfigEntity.GoodsConfig.Search.Attribute, BaseViewHolder>(R.layout.activity_goods_attribute_item, attributeList) {
            @Override
            protected void convert(BaseViewHolder helper, final GoodsConfigEntity.GoodsConfig.Search.Attribute item) {
                helper.setText(R.id.attribute_tv, item.getName());
                final TagFlowLayout tagFlowLayout = helper.getView(R.id.attribute_tfl);
                // The attribute name stored on the flow layout becomes the key in
                // selectedConditions when one of its tags is tapped.
                tagFlowLayout.setTag(item.getName());
                tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {

                        Log.d("GW", "parent.getTag(): " + parent.getTag());
                        Log.d("GW", "view.getTag(): " + ((TagView) view).getTagView().getTag());

                        // A brand tapped in the drawer overrides a picker choice, so brandIds will
                        // come from selectedConditions in buildKeyword.
                        if ("品牌".equals("" + parent.getTag())) {
                            brandSelected = false;
                        }

                        // Tapping the value already chosen stores "" instead of removing the key.
                        // Example: 风格 holds "A"; tapping A again stores "", tapping B stores "B".
                        if (selectedConditions.containsKey("" + parent.getTag()) && selectedConditions.get(parent.getTag()).equals("" + ((TagView) view).getTagView().getTag())) {
                            selectedConditions.put("" + parent.getTag(), "");
                        } else {
                            selectedConditions.put("" + parent.getTag(), "" + ((TagView) view).getTagView().getTag());
                        }
                        return false;

                    }
                });
                // Brand tags carry the brand id in their tag, so a picked brand puts an id into
                // selectedConditions; other attributes use the shown string as both text and tag.
                if (item.getName().equals("品牌")) {
                    TagAdapter<GoodsConfigEntity.GoodsConfig.Search.Attribute.Special> brandTagAdapter = new TagAdapter<GoodsConfigEntity.GoodsConfig.Search.Attribute.Special>(item.getList()) {
                        @Override
                        public View getView(FlowLayout parent, int position, GoodsConfigEntity.GoodsConfig.Search.Attribute.Special special) {
                            TextView tagText = (TextView) GoodsFragment.this.getLayoutInflater().inflate(R.layout.activity_goods_rent_item, parent, false);
                            tagText.setText(special.getName());
                            tagText.setTag("" + special.getId());
                            return tagText;
                        }

                    };
                    tagFlowLayout.setAdapter(brandTagAdapter);

                } else {

                    TagAdapter<String> tagAdapter = new TagAdapter<String>(item.getData()) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            TextView tagText = (TextView) GoodsFragment.this.getLayoutInflater().inflate(R.layout.activity_goods_rent_item, parent, false);
                            tagText.setText(s);
                            tagText.setTag(s);
                            return tagText;
                        }

                    };
                    // Only non-brand rows are preselected, using the index stored by
                    // onGoodsCrowdEvent.
                    if (conditionIndexes.containsKey(item.getName())) {

                        tagAdapter.setSelectedList(new int[]{conditionIndexes.get(item.getName())});
                    }

                    tagFlowLayout.setAdapter(tagAdapter);
                }
            }
        };
        // Placed above the attribute rows in the drawer, so the price inputs come first.
        attributeAdapter.addHeaderView(attributeHeader);
    }

    private void initRecyclers() {
        // Two columns with 8dp spacing, converted to pixels for the current screen density.
        goodsRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        goodsRv.setAdapter(goodsAdapter);
        goodsRv.addItemDecoration(new GridSpacingDecoration(0, DensityUtil.dpToPx(getActivity(), 8.0)));
        goodsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Visibility is decided only when scrolling stops, not on every frame. Example:
                // settling with item 6 first visible shows the button; settling with item 2 first
                // hides it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstVisibleItemPosition > 4) {
                        totop.setVisibility(View.VISIBLE);
                    } else {
                        totop.setVisibility(View.GONE);
                    }
                }
            }
        });


        attributeRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        attributeRv.setAdapter(attributeAdapter);
        attributeRv.addItemDecoration(new DividerItemDecoration(DensityUtil.dpToPx(getActivity(), 8.0)));

        // The adapter shows this layout while the goods list is empty.
        goodsAdapter.setEmptyView(R.layout.common_empty);
    }

    private void initRefresh() {
        goodsSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only the goods, not the config. Load-more is switched
                // off so it cannot fire during the refresh; handleGoods turns it back on when page
                // 1 arrives.
                page = 1;
                goodsAdapter.setEnableLoadMore(false);
                loadGoods();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Only calls super; the view stays in rootView for the next onCreateView to reuse.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("GW", "GoodsFragment--onDestroy: ");
        if (goodsAdapter != null) {
            goodsAdapter = null;
        }
        if (attributeAdapter != null) {
            attributeAdapter = null;
        }
        // Replies still on their way are dropped; they would land on unbound views and nulled
        // adapters.
        for (Subscription s : new Subscription[]{configSubscription, goodsSubscription, favorSubscription}) {
            if (s != null) {
                s.cancel();
            }
        }
        // Unbinding and unregistering happen once per fragment, matching the one-time bind and
        // register in onCreateView.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The request runs on a new thread and is observed on the main thread, so handleConfig can
     * touch views and adapters.
     */
    public void loadConfig() {
        ((BaseActivity) getActivity()).apiFactory.create(GoodsApi.class).getGoodsInit().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GoodsConfigEntity>() {
            @Override
            public void onSubscribe(Subscription s) {
                configSubscription = s;
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(GoodsConfigEntity entity) {
                handleConfig(entity);
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                layoutLoad.showError();
            }

            @Override
            public void onComplete() {
                // Content is shown when the stream completes, whatever the reply's code was; a
                // non-zero code only raises a toast.
                layoutLoad.showContent();
            }

            public void handleConfig(GoodsConfigEntity entity) {
                // Code 0 means success. get(2) needs at least three attributes; index 0 feeds the
                // 风格 tab and index 2 the 机芯 tab.
                if (entity.getCode() == 0) {
                    crowdInfo = entity.getData().getCrowd();
                    styleAttribute = entity.getData().getSearch().getAttribute().get(0);
                    movementAttribute = entity.getData().getSearch().getAttribute().get(2);
                    // setNewData rebinds the drawer; picks already in selectedConditions stay, and
                    // conditionIndexes supplies the preselected tags.
                    attributeAdapter.setNewData(entity.getData().getSearch().getAttribute());
                } else {
                    Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_SHORT).show();


                }
            }
        });
    }

    private HashMap<String, String> buildParams() {

        // buildKeyword runs first because it can change brandIds, which is put below.
        buildKeyword();

        requestParams.put("page", "" + page);
        requestParams.put("pageSize", "" + pageSize);
        requestParams.put("rent_price_order", rentPriceOrder);
        requestParams.put("crowd", selectedCrowd);
        requestParams.put("brand", brandIds);
        requestParams.put("keyword", keyword);
        // Prices are sent as whole numbers, with 0 for an unset bound.
        requestParams.put("rent_price_min", "" + minPrice);
        requestParams.put("rent_price_max", "" + maxPrice);
        requestParams.put("is_hot", "" + isHot);
        requestParams.put("is_new", "" + isNew);

        return requestParams;
    }

    /**
     * Builds keyword afresh on each call from the drawer picks, with every value followed by a
     * comma. A 品牌 entry sets brandIds instead unless brandSelected is true, in which case it joins
     * keyword like any other. Example: {"风格":"A","机芯":"B"} gives "A,B," or "B,A,", since HashMap
     * order is unspecified.
     */
    private void buildKeyword() {
        keyword = "";
        for (Map.Entry<String, String> entry : selectedConditions.entrySet()) {
            Log.d("cond", "key: " + entry.getKey() + ",value: " + entry.getValue());

            if ("品牌".equals(entry.getKey()) && !brandSelected) {
                brandIds = entry.getValue();
            } else {
                keyword += entry.getValue() + ",";
            }
        }
    }

    /**
     * Brands chosen in the picker survive a reset; brands taken from the drawer are cleared.
     */
    private void resetFilter() {
        selectedConditions.clear();
        conditionIndexes.clear();
        if (!brandSelected) {
            brandIds = "";
        }
        keyword = "";
    }

    public void loadGoods() {
        ((BaseActivity) getActivity()).apiFactory.create(GoodsApi.class).getGoods(token, buildParams()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GoodsEntity>() {
            @Override
            public void onSubscribe(Subscription s) {
                // A newer request (a sort or filter changed during a load-more) replaces one still
                // running, so an older reply never lands on the list shown now.
                if (goodsSubscription != null) {
                    goodsSubscription.cancel();
                }
                // Stored so onDestroy, or the next goods request, can cancel this one.
                goodsSubscription = s;
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(GoodsEntity entity) {
                handleGoods(entity);
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                goodsSrl.setRefreshing(false);
                // Only a load-more moves page back; a failed refresh leaves page at 1.
                if (loadingMore) {
                    page--;
                    goodsAdapter.loadMoreFail();
                }
                loadingMore = false;
            }

            @Override
            public void onComplete() {
                goodsSrl.setRefreshing(false);
                // Runs after onNext, so the spinner and flag are cleared whether the reply's code
                // was 0 or not.
                loadingMore = false;
            }

            public void handleGoods(GoodsEntity entity) {
                // page decides between replace and append: page 1 replaces the list and re-enables
                // load-more, while any later page appends.
                if (entity.getCode() == 0) {
                    if (page == 1) {
                        goodsAdapter.setNewData(entity.getData().getData());
                        goodsAdapter.setEnableLoadMore(true);
                    } else {
                        goodsAdapter.addData(entity.getData().getData());
                    }
                    // A short page means there is no more data. Example with pageSize 10: page 1
                    // with 3 items calls loadMoreEnd(true), hiding the end footer; page 1 with 7
                    // or page 2 with 3 calls loadMoreEnd(false); 10 items call loadMoreComplete,
                    // so the next scroll to the end asks for another page.
                    if (entity.getData().getData().size() < pageSize) {
                        goodsAdapter.loadMoreEnd(entity.getData().getData().size() < 5 && page == 1);
                    } else {
                        goodsAdapter.loadMoreComplete();
                    }
                } else {
                    Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_SHORT).show();

                    // A rejected load-more steps page back so the next attempt asks for the same
                    // page. Example: page 3 rejected returns page to 2, and the next load-more
                    // raises it to 3 again.
                    if (loadingMore) {
                        page--;
                        goodsAdapter.loadMoreFail();
                    }

                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrandFilterEvent(BrandPickerEvent.BrandsChosen result) {
        Log.d("onBrandFilterEvent", "result: " + result.value);
        brandIds = result.value;
        brandSelected = true;
        page = 1;
        goodsSrl.setRefreshing(true);
        loadGoods();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoodsCrowdEvent(CrowdFilterEvent result) {
        // flag 0 is the crowd, 1 the 风格 row and any other value the 机芯 row; an unchanged value
        // returns early, so no reload happens.
        if (result.flag == 0) {
            if (result.value.equals(selectedCrowd)) {
                return;
            }
            selectedCrowd = result.value;

        } else {
            if (result.flag == 1) {
                if (result.value.equals(selectedConditions.get("风格"))) {
                    return;
                }
                selectedConditions.put("风格", result.value);
                // position -1 removes the preselection, so the drawer shows no 风格 tag as picked;
                // any other position is preselected on the next rebind.
                if (result.position == -1) {
                    conditionIndexes.remove("风格");
                } else {
                    conditionIndexes.put("风格", result.position);
                }
                attributeAdapter.notifyDataSetChanged();
            } else {//movementAttribute
                if (result.value.equals(selectedConditions.get("机芯"))) {
                    return;
                }
                selectedConditions.put("机芯", result.value);
                if (result.position == -1) {
                    conditionIndexes.remove("机芯");
                } else {
                    conditionIndexes.put("机芯", result.position);
                }
                attributeAdapter.notifyDataSetChanged();
            }
        }

        page = 1;
        goodsSrl.setRefreshing(true);
        loadGoods();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(AccountWrapper result) {
        // Login and logout both change the token sent with goods requests, so the list reloads
        // from page 1 either way; a null account leaves the token empty, which sends the next
        // heart tap to the login screen.
        if (result.account != null) {
            token = result.account.getToken();
            page = 1;
            goodsSrl.setRefreshing(true);
            loadGoods();
        } else {
            token = "";
            page = 1;
            goodsSrl.setRefreshing(true);
            loadGoods();
        }
    }

    public void favorGoods() {
        // Only one favourite request may be in flight, tracked by favorPending.
        if (!favorPending) {
            // favorPending is false here, so the checkbox is disabled while the request runs
            favorCheckBox.setEnabled(favorPending);
            favorPending = true;
            sendFavor();
        } else {
            // One request at a time: a heart tapped while another's request runs is set back.
            favorCheckBox.setChecked(!favorCheckBox.isChecked());
        }
    }

    public void sendFavor() {
        // The reply acts on the heart and goods of its own request, not on one tapped later.
        final CheckBox checkBox = favorCheckBox;
        final GoodsEntity.GoodsWarp.Goods goods = favorItem;
        ((BaseActivity) getActivity()).apiFactory.create(FavorApi.class).dealFavorGoods(token, favorGoodsId, favorAction).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseEntity>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Stored so onDestroy can cancel a request still running.
                favorSubscription = s;
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(BaseEntity baseEntity) {
                handleFavorResult(baseEntity);
            }

            @Override
            public void onError(Throwable t) {
                // favorPending is still true here, so the checkbox is enabled again
                checkBox.setEnabled(favorPending);
                favorPending = false;
                t.printStackTrace();
            }

            @Override
            public void onComplete() {
                // Re-enables this request's heart after a reply, accepted or rejected, and frees
                // the pending flag for the next tap.
                checkBox.setEnabled(favorPending);
                favorPending = false;
            }

            // The checkbox already shows the requested state, so a rejected request toggles it
            // back to undo that; an accepted one is kept in the goods, which a rebind shows.
            public void handleFavorResult(BaseEntity baseEntity) {
                if (baseEntity.getCode() != 0) {
                    checkBox.setChecked(!checkBox.isChecked());
                    Toast.makeText(getActivity(), baseEntity.getMsg(), Toast.LENGTH_LONG).show();
                } else {
                    goods.setIs_collect(checkBox.isChecked());
                }
            }
        });
    }

    public void handleBack() {
        // Back first closes the filter drawer; only when it is already closed does the host, cast
        // to MainActivity, switch to home.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            ((MainActivity) getActivity()).goToHome();
        }
    }
}
