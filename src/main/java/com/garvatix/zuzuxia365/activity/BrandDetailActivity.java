/*
 * Shows one brand's page: a header with image, name, description, fan count, a collect box and
 * keyword tabs, above a two-column grid of that brand's goods. onCreate reads the brand id and
 * token, builds the header and starts two requests: brand info and the goods list. The brand reply
 * fills the header and adds the tabs, and each tab choice reloads the goods through the shared
 * requestParams. Collect clicks on the brand box or a goods box go through currentCheckBox and the
 * requesting flag, so a click while a request runs is undone, and each request's handlers confirm
 * or undo the box that started it. Without a token a click opens login instead, and a later login
 * event either finishes a waiting brand collect or reloads the goods.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.BrandApi;
import com.garvatix.zuzuxia365.api.FavorApi;
import com.garvatix.zuzuxia365.api.GoodsApi;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.BrandDetailEntity;
import com.garvatix.zuzuxia365.entity.GoodsEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.GridSpacingDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.chensir.expandabletextview.ExpandableTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class BrandDetailActivity extends EventBusActivity {
    BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder> goodsAdapter;
    @BindView(R.id.rv_detail)
    RecyclerView rvDetail;
    TabLayout searchTabs;
    String brandId;
    /**
     * Current tab text, empty until the first tab selection; each goods request captures it to
     * tell whether its reply is still wanted.
     */
    String keyword = "";
    /**
     * Text of the tab last unselected; loadGoodsList's onStart clears its keywordLoaded flag.
     */
    String previousKeyword = "";
    /**
     * Query sent with every goods request: "brand" is set once from the intent, and "keyword" is
     * set on each tab selection and is absent before that.
     */
    HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Per-keyword flag, set true when a tab starts a load and false when a goods stream ends or
     * fails; a missing key counts as not loading.
     */
    Map<String, Boolean> keywordLoaded = new HashMap<>();
    /**
     * True while a brand or goods collect request runs; clicks arriving then are undone, and each
     * end handler clears it.
     */
    boolean requesting = false;
    /**
     * Set when the brand box was tapped without a token; the next login then sends status 1 for
     * the brand, and collectBrand's end handlers clear it.
     */
    boolean pendingLoginCollect = false;
    String token;
    CheckBox currentCheckBox;
    /**
     * "add" or "del", taken from the goods box's checked state after the click.
     */
    String collectAction;
    /**
     * Brand collect state as sent to the server: 1 collected, 0 not. loadBrandDetail seeds it, it
     * flips before each request, and it flips back when a request fails.
     */
    int collectStatus = 0;
    /**
     * Goods id of the box being collected, read from its tag.
     */
    long goodsId;
    /**
     * Fan count kept locally so the label can change by one after each collect without refetching.
     */
    long fansCount = 0;
    ImageView headerImage;
    TextView brandTitle;
    ExpandableTextView descText;
    TextView brandName;
    CheckBox collectButton;
    TextView fansText;
    /**
     * Running sum of vertical scroll deltas, i.e. how far the list has moved from its top.
     */
    int scrollOffset = 0;
    View headerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the header views must exist before the brand reply fills them and
        // before the adapter adds headerView. loadArguments sets brandId, the token and the
        // "brand" param that both requests use, and the adapter must exist before the RecyclerView
        // takes it.
        initHeaderViews();
        loadArguments();
        loadBrandDetail();
        initGoodsAdapter();
        initRecyclerView();
        loadGoodsList();
    }

    private void loadArguments() {
        // A null or empty token counts as logged out in the click handlers, which then open login.
        Intent intent = getIntent();
        brandId = intent.getStringExtra("brandId");
        requestParams.put("brand", brandId);
        token = ((MyApplication) getApplication()).getToken();
    }

    /**
     * The listener is attached only after all tabs are added, so adding them triggers no reload;
     * each later selection reloads the goods for the chosen term.
     */
    private void addSearchTabs(ArrayList<String> list) {
        for (String title : list) {
            searchTabs.addTab(searchTabs.newTab().setText(title));
        }
        searchTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The flag set here marks this keyword as loading; onStart of the request clears
                // the flag of the tab just left.
                keyword = tab.getText().toString();
                requestParams.put("keyword", keyword);
                keywordLoaded.put(keyword, true);
                loadGoodsList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                previousKeyword = tab.getText().toString();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Runs with requesting already true, so the brand box is disabled for the request. After a
     * login the state is forced to 1 rather than toggled; otherwise it flips, e.g. collected (1)
     * becomes 0 and collectBrand sends 0.
     */
    public void refreshCollectState() {
        collectButton.setEnabled(!requesting);
        if (pendingLoginCollect) {
            collectStatus = 1;
        } else {
            collectStatus = collectStatus == 1 ? 0 : 1;
        }
        collectBrand();
    }

    private void initHeaderViews() {
        // Inflated against rvDetail's parent without attaching it, so rvDetail must already be
        // bound here; the adapter attaches the view later.
        headerView = getLayoutInflater().inflate(R.layout.activity_brand_detail_header, (ViewGroup) rvDetail.getParent(), false);
        headerImage = headerView.findViewById(R.id.iv_detail);
        brandTitle = headerView.findViewById(R.id.tv_detail);
        descText = headerView.findViewById(R.id.etv_detail);
        brandName = headerView.findViewById(R.id.brand_name);
        collectButton = headerView.findViewById(R.id.brand_collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentCheckBox is shared by the brand checkbox and every goods checkbox. The
                // requesting flag allows only one collect request at a time, so the result
                // handlers update the box that started it. A click during a request is undone
                // and sends nothing.
                if (requesting) {
                    ((CheckBox) view).setChecked(!((CheckBox) view).isChecked());
                    return;
                }
                currentCheckBox = (CheckBox) view;
                if (!requesting) {
                    requesting = true;
                    if (!TextUtils.isEmpty(token)) {
                        refreshCollectState();
                    } else {
                        // Without a token the tap is remembered, the box shown unchecked and
                        // requesting cleared before login opens; onLoginEvent finishes the
                        // collect.
                        pendingLoginCollect = true;
                        currentCheckBox.setChecked(false);
                        requesting = false;
                        Intent intent = new Intent(BrandDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        fansText = headerView.findViewById(R.id.brand_fensi);
        searchTabs = headerView.findViewById(R.id.brand_search_one);
    }

    private void openGoodsDetail(long goodsId) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("goodsID", goodsId);
        startActivity(intent);
    }

    /**
     * Builds the goods adapter, sends row clicks to the goods page and like-box clicks to
     * collectGoods, and attaches the header and empty views.
     */
    private void initGoodsAdapter() {
        goodsAdapter = new BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder>(R.layout.activity_goods_xinpin_item) {

            @Override
            protected void convert(BaseViewHolder helper, GoodsEntity.GoodsWarp.Goods item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder holder, GoodsEntity.GoodsWarp.Goods item) {
                imageLoader.loadImage(mContext, imageOptions.url(item.getGoods_img()).imageView(holder.getView(R.id.item_pic)).build());
                holder.setText(R.id.item_brand, item.getBrand_name());
                holder.setText(R.id.item_goods, item.getCrowd());
                // The rent string resource is formatted with the price as text and the number of
                // rent days.
                holder.setText(R.id.item_rent, getString(R.string.yuantians, "" + item.getRent_price
                        (), item.getRent_day()));
                // The like box starts from the server's collect flag; its click goes to the
                // child-click listener, and its tag carries the goods id that listener reads.
                holder.setChecked(R.id.item_like, item.getIs_collect()).addOnClickListener(R.id
                        .item_like).setTag(R.id.item_like, item.getGoods_id());
                ImageView tagNew = holder.getView(R.id.item_new);
                // Visibility is reset first because row views are reused; without it a row hidden
                // once would stay hidden. is_new takes priority over is_just_new.
                tagNew.setVisibility(View.VISIBLE);
                if (item.getIs_new()) {
                    tagNew.setImageResource(R.mipmap.goods_xinpin);
                } else if (item.is_just_new()) {
                    tagNew.setImageResource(R.mipmap.goods_new);
                } else {
                    tagNew.setVisibility(View.GONE);
                }
            }
        };
        goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GoodsEntity.GoodsWarp.Goods goods = (GoodsEntity.GoodsWarp.Goods) adapter.getItem(position);
                openGoodsDetail(goods.getGoods_id());
            }
        });
        goodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tag holds the goods id set in bindItem, unboxed to long. The click has
                // already toggled the box, so a checked box means the user wants to add it. While
                // another request is running, the click is undone and sends nothing, so that
                // request's handlers keep the box that started it.
                if (requesting) {
                    ((CheckBox) view).setChecked(!((CheckBox) view).isChecked());
                    return;
                }
                goodsId = (long) view.getTag();
                currentCheckBox = (CheckBox) view;
                if (currentCheckBox.isChecked()) {
                    collectAction = "add";
                } else {
                    collectAction = "del";
                }
                if (!requesting) {
                    requesting = true;
                    if (!TextUtils.isEmpty(token)) {
                        // requesting is true here, so this disables the box until collectGoods'
                        // completion or error handler enables it.
                        currentCheckBox.setEnabled(!requesting);
                        collectGoods();
                    } else {
                        // Without a token the box is shown unchecked, requesting cleared and login
                        // opened; unlike the brand box, nothing is kept for after login.
                        currentCheckBox.setChecked(false);
                        requesting = false;
                        Intent intent = new Intent(BrandDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        goodsAdapter.addHeaderView(headerView);
        goodsAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.common_empty, (ViewGroup)
                rvDetail.getParent(), false));
        // Keeps the header visible alongside the empty view when no goods are loaded.
        goodsAdapter.setHeaderAndEmpty(true);
    }

    private void initRecyclerView() {
        // Two-column grid with 8dp spacing between cells.
        rvDetail.setLayoutManager(new GridLayoutManager(this, 2));
        rvDetail.setAdapter(goodsAdapter);
        rvDetail.addItemDecoration(new GridSpacingDecoration(1, DensityUtil.dpToPx(this, 8d)));
        rvDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down, so the running sum is the distance from the
                // top.
                scrollOffset += dy;
                Log.d("gw", "dy: " + scrollOffset);
                // Fade the title bar in over the first 160dp of scrolling
                if (scrollOffset <= 0) {
                    back.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    back.setLeftIcon(R.mipmap.brand_detail_back);
                } else if (scrollOffset > 0 && scrollOffset <= DensityUtil.dpToPx
                        (BrandDetailActivity.this,
                                160d)) {
                    // Example: after 80dp of scrolling, scale is 0.5 and alpha 127 (0.5 × 255,
                    // truncated), giving a half-opaque white bar. The left icon is changed only at
                    // the two ends of the range.
                    float scale = ((float) scrollOffset) / DensityUtil.dpToPx(BrandDetailActivity
                            .this, 160d);
                    float alpha = scale * 255;
                    back.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                } else {
                    back.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    back.setLeftIcon(R.mipmap.order_back);
                }
            }
        });
    }

    /**
     * The request uses the shared requestParams, so the current "keyword" and "brand" are sent. A
     * code of 0 replaces the whole list; any other code keeps the list and shows the message. A
     * reply that comes after another tab was chosen is dropped.
     */
    public void loadGoodsList() {
        // Captured at call time and compared with keyword in onNext; e.g. a request made on tab
        // "A" that answers after "B" was picked is ignored.
        final String requestKeyword = keyword;
        disposables.add(apiFactory.create(GoodsApi.class).getGoods(token, requestParams)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<GoodsEntity>() {

                    @Override
                    protected void onStart() {
                        Log.d("ResourceSubscriber", "onStart: ");
                        // super.onStart() requests every item from the source. A flag still set
                        // for previousKeyword (its load not ended) is cleared first.
                        if (keywordLoaded.get(previousKeyword) != null && keywordLoaded.get
                                (previousKeyword)) {
                            keywordLoaded.put(previousKeyword, false);
                        }
                        super.onStart();
                    }

                    @Override
                    public void onNext(GoodsEntity entity) {
                        Log.d("ResourceSubscriber", "onNext: ");
                        if (!requestKeyword.equals(keyword)) {
                            return;
                        }
                        if (entity.getCode() == 0) {
                            // The list is replaced, not appended; entity.getData().getData() is
                            // the goods list itself.
                            goodsAdapter.setNewData(entity.getData().getData());
                        } else {
                            Toast.makeText(BrandDetailActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        // Both end handlers clear the flag of the keyword current at that moment,
                        // which is not requestKeyword if the tab changed meanwhile.
                        keywordLoaded.put(keyword, false);
                    }

                    @Override
                    public void onComplete() {
                        keywordLoaded.put(keyword, false);
                    }
                }));
    }

    /**
     * Fetches brand info once; on code 0 it fills the header, seeds collectStatus and fansCount,
     * and adds the tabs. Any other code or an error leaves the header as inflated and adds no
     * tabs.
     */
    public void loadBrandDetail() {
        disposables.add(apiFactory.create(BrandApi.class).getBrandInfo(token, brandId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<BrandDetailEntity>() {
                    @Override
                    public void onNext(BrandDetailEntity entity) {
                        if (entity.getCode() == 0) {
                            imageLoader.loadImage(BrandDetailActivity.this, imageOptions.url(entity
                                    .getData().getTop_img()).imageView(headerImage).build());
                            brandName.setText(entity.getData().getEname());
                            // collectStatus mirrors the box as 1 or 0 so refreshCollectState can
                            // flip it.
                            collectButton.setChecked(entity.getData().is_collect());
                            if (entity.getData().is_collect()) {
                                collectStatus = 1;
                            } else {
                                collectStatus = 0;
                            }
                            fansText.setText("粉丝 " + entity.getData().getFans_count());
                            fansCount = entity.getData().getFans_count();
                            brandTitle.setText(entity.getData().getEname());
                            descText.setText(entity.getData().getDesc());
                            addSearchTabs(entity.getData().getSearch());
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

    @Override
    public int getLayoutId() {
        return R.layout.activity_brand_detail;
    }

    @Override
    protected void onDestroy() {
        // Removes the tab listener and drops the adapter reference before the base teardown.
        if (searchTabs != null) {
            searchTabs.clearOnTabSelectedListeners();
            searchTabs = null;
        }
        if (goodsAdapter != null) {
            goodsAdapter = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(AccountWrapper res) {
        if (res.account != null) {
            token = res.account.getToken();
            // A login finishes the brand collect that was waiting for it. Otherwise the goods list
            // reloads so its collect states match the new token. A null account means logout,
            // which clears the token. The brand box is the one it updates, even if a goods box was
            // tapped while logged out since.
            if (pendingLoginCollect) {
                // requesting is set here because this collect starts without a click;
                // refreshCollectState then disables the brand box and sends status 1.
                requesting = true;
                currentCheckBox = collectButton;
                refreshCollectState();
            } else {
                loadGoodsList();
            }
        } else {
            // An empty token makes the next collect click open login, and the reload fetches the
            // goods with no token.
            token = "";
            loadGoodsList();
        }
    }

    public void collectGoods() {
        // Sends collectAction for goodsId with the current token; results arrive on the main
        // thread and update currentCheckBox.
        apiFactory.create(FavorApi.class).dealFavorGoods(token, goodsId, collectAction)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // A Reactive Streams subscriber receives nothing until it requests, so
                        // this asks for every item.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleResult(baseEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toggle the click made is undone, as for a nonzero code. requesting
                        // is still true here, so this enables the box again; the two lines must
                        // stay in this order.
                        currentCheckBox.setChecked(!currentCheckBox.isChecked());
                        currentCheckBox.setEnabled(requesting);
                        requesting = false;
                        e.printStackTrace();
                    }

                    public void handleResult(BaseEntity baseEntity) {
                        // A nonzero code undoes the click's toggle: e.g. a box the user checked
                        // for "add" is unchecked again, and the server message is shown.
                        if (baseEntity.getCode() != 0) {
                            currentCheckBox.setChecked(!currentCheckBox.isChecked());
                            Toast.makeText(BrandDetailActivity.this, baseEntity.getMsg(), Toast
                                    .LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // requesting is still true here, so the box is enabled again before the
                        // flag is cleared.
                        currentCheckBox.setEnabled(requesting);
                        requesting = false;
                    }
                });
    }

    public void collectBrand() {
        // Sends collectStatus for the brand. Each caller sets currentCheckBox to the brand box
        // first, so the handlers update that box and the fan label.
        apiFactory.create(FavorApi.class).addFavorBrand(token, brandId, collectStatus)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleResult(baseEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // After a login the box was already shown unchecked and the status forced
                        // to 1, so nothing is flipped back; otherwise status and box return to
                        // their state before the click.
                        if (!pendingLoginCollect) {
                            collectStatus = collectStatus == 1 ? 0 : 1;
                            currentCheckBox.setChecked(!currentCheckBox.isChecked());
                        }
                        currentCheckBox.setEnabled(requesting);
                        requesting = false;
                        pendingLoginCollect = false;
                        t.printStackTrace();
                    }

                    public void handleResult(BaseEntity entity) {
                        if (entity.getCode() == 0) {
                            // After a login the box, shown unchecked until now, becomes checked,
                            // with one more fan.
                            if (pendingLoginCollect) {
                                fansCount++;
                                fansText.setText("粉丝 " + fansCount);
                                currentCheckBox.setChecked(true);
                            } else {
                                // Example: with 10 fans, a collect (status 1) shows 11 and a
                                // removal (status 0) shows 9.
                                fansCount = collectStatus == 1 ? fansCount + 1 : fansCount - 1;
                                fansText.setText("粉丝 " + fansCount);
                            }
                        } else {
                            // After a login a nonzero code is handled the same as code 0: one more
                            // fan and a checked box.
                            if (pendingLoginCollect) {
                                fansCount++;
                                fansText.setText("粉丝 " + fansCount);
                                currentCheckBox.setChecked(true);
                            } else {
                                // Otherwise status and box are put back as before the click and
                                // the server message is shown.
                                collectStatus = collectStatus == 1 ? 0 : 1;
                                currentCheckBox.setChecked(!currentCheckBox.isChecked());
                                Toast.makeText(BrandDetailActivity.this, entity.getMsg(), Toast
                                        .LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Clearing pendingLoginCollect here makes the next brand click toggle
                        // again instead of forcing 1.
                        currentCheckBox.setEnabled(requesting);
                        requesting = false;
                        pendingLoginCollect = false;
                    }
                });
    }
}
