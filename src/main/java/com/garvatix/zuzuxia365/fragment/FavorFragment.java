/*
 * Shows the signed-in user's favorite goods as a two-column paged grid, topped by three header
 * views: a horizontal strip of favorite brands, a spacer and an equipment title. The view is built
 * once and cached, so all setup in onCreateView runs only on the first call. refreshData fetches
 * page 1 of favorites and the brand list through FavorApi when a token exists; load-more and
 * pull-to-refresh then drive pageNum. Requests run on a new thread and report back on the main
 * thread. An EventBus login event updates the token and resumes a brand-manage action that was
 * waiting for login.
 */
package com.garvatix.zuzuxia365.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.FavorApi;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.BrandDetailActivity;
import com.garvatix.zuzuxia365.activity.GoodsBrandActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailActivity;
import com.garvatix.zuzuxia365.activity.LoginActivity;
import com.garvatix.zuzuxia365.entity.FavorBrandEntity;
import com.garvatix.zuzuxia365.entity.FavorEntity;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.GridSpacingDecoration;
import com.garvatix.zuzuxia365.util.LeftSpacingDecoration;
import com.garvatix.zuzuxia365.util.NetworkUtils;
import com.garvatix.zuzuxia365.widget.LayoutLoad;
import com.garvatix.zuzuxia365.widget.SpacerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class FavorFragment extends Fragment {
    /**
     * The three bound views are assigned by FavorFragment_ViewBinding and set to null again by
     * unbind in onDestroy.
     */
    @BindView(R.id.favor_rv)
    RecyclerView favorRv;
    @BindView(R.id.favor_srl)
    SwipeRefreshLayout favorSrl;
    @BindView(R.id.layout_load)
    LayoutLoad layoutLoad;

    /**
     * Kept across onCreateView calls so the inflate, bind and setup steps below run only once per
     * fragment instance.
     */
    private View rootView;
    /**
     * Lives inside brandHeaderView, not the fragment layout, so it is looked up by hand in
     * initHeaderViews rather than bound by ButterKnife.
     */
    RecyclerView brandHeaderRv;
    Unbinder unbinder;

    BaseQuickAdapter<FavorEntity.Favor.DataBean, BaseViewHolder> favorAdapter;
    BaseQuickAdapter<FavorBrandEntity.FavorBrand, BaseViewHolder> brandAdapter;
    View emptyView, brandHeaderView, equipmentHeaderView;

    /**
     * Backing list for favorAdapter at creation; refreshData hands it back to the adapter when
     * there is no token.
     */
    ArrayList<FavorEntity.Favor.DataBean> favorList = new ArrayList<>();
    /**
     * Starts with one placeholder entry built from defaultBrandUri, which the brand strip shows at
     * position 0 as its manage button.
     */
    ArrayList<FavorBrandEntity.FavorBrand> brandList = new ArrayList<>();
    /**
     * pendingBrandManage records that the manage action sent the user to login, and onLoginEvent
     * consumes it. loadingMore is true while a load-more page is in flight and decides whether a
     * failure steps pageNum back.
     */
    boolean pendingBrandManage, loadingMore;

    /**
     * Ids of the real favorite brands from the last successful brand response, without the
     * placeholder. Null until that response arrives, and passed to GoodsBrandActivity as the "ids"
     * extra.
     */
    long[] brandIds;
    /**
     * Both null and empty mean not signed in; every check uses TextUtils.isEmpty, which covers
     * both cases.
     */
    String token;
    Uri defaultBrandUri;

    /**
     * pageNum is 1-based. pageSize is both the page size sent to the server and the threshold for
     * deciding that no more pages exist.
     */
    int offset = 0, pageSize = 10, pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters. Views must be bound before initEmptyView and initHeaderViews read
        // favorRv's parent. Headers must exist before initAdapters adds them. setupRecyclerViews
        // needs both adapters and brandHeaderRv, and the header count it passes to the grid
        // decoration is only 3 once the headers have been added.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_favor, null);
            unbinder = ButterKnife.bind(this, rootView);
            // Registered once here with the cached view and unregistered in onDestroy, not
            // onDestroyView, so the pairing matches the view's lifetime.
            EventBus.getDefault().register(this);
            initData();
            setupLoadRetry();
            initEmptyView();
            initHeaderViews();
            initAdapters();
            setupRecyclerViews();
            setupRefresh();
        }

        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initData() {
        // Read once here. After that the token changes only through onLoginEvent.
        token = ((MyApplication) getActivity().getApplication()).getToken();
        // Builds an android.resource URI from the package and drawable id, so the placeholder
        // image goes through the same URL-based image loader as the real brand images.
        defaultBrandUri = Uri.parse("android.resource://com.garvatix.zuzuxia365/" + R.drawable.brand_manage);
        brandList.add(new FavorBrandEntity.FavorBrand(defaultBrandUri.toString()));
    }

    private void initEmptyView() {
        // Passing the parent with attachToRoot false gives the view correct layout params without
        // adding it anywhere; the adapter shows it.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.activity_favor_empty, (ViewGroup) favorRv.getParent(), false);
    }

    private void setupEmptyView() {
        favorAdapter.setEmptyView(emptyView);
        // Keeps the three header views visible while the empty view is shown, so the brand strip
        // stays usable when there are no favorite goods.
        favorAdapter.setHeaderAndEmpty(true);
    }

    private void initHeaderViews() {
        brandHeaderView = getActivity().getLayoutInflater().inflate(R.layout.common_zwei, (ViewGroup) favorRv.getParent(), false);
        ((TextView) brandHeaderView.findViewById(R.id.common_cn)).setText(R.string.wodepinpai);
        ((TextView) brandHeaderView.findViewById(R.id.common_en)).setText(R.string.mybrands);
        ((TextView) brandHeaderView.findViewById(R.id.common_btn)).setText(R.string.guanli);
        // Signed in: open the manager now. Otherwise remember the intent and go to login;
        // onLoginEvent then opens the manager once a login event brings a token.
        brandHeaderView.findViewById(R.id.common_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(token)) {
                    openBrandManager();
                } else {
                    pendingBrandManage = true;
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        brandHeaderRv = brandHeaderView.findViewById(R.id.common_rv);


        // Only a title row; the favorite goods grid follows it.
        equipmentHeaderView = getActivity().getLayoutInflater().inflate(R.layout.common_eins, (ViewGroup) favorRv.getParent(), false);
        ((TextView) equipmentHeaderView.findViewById(R.id.common_cn)).setText(R.string.wodezhuanshuzhuangbei);
        ((TextView) equipmentHeaderView.findViewById(R.id.common_en)).setText(R.string.myequipment);
    }


    private void initAdapters() {
        // Grid items bind image, name and a rent line; a click opens GoodsDetailActivity with the
        // item's goods id.
        favorAdapter = new BaseQuickAdapter<FavorEntity.Favor.DataBean, BaseViewHolder>(R.layout.activity_favor_item, favorList) {
            @Override
            protected void convert(BaseViewHolder helper, FavorEntity.Favor.DataBean item) {
                bindGoodsItem(helper, item);
            }

            protected void bindGoodsItem(BaseViewHolder helper, final FavorEntity.Favor.DataBean item) {
                ((BaseActivity) getActivity()).imageLoader.loadImage(mContext, ((BaseActivity) getActivity()).imageOptions.url(item.getGoods_img()).imageView(helper.getView(R.id.item_pic)).build());
                helper.setText(R.id.item_name, item.getGoods_name());
                // Drops everything from the first dot, truncating rather than rounding: "99.50"
                // becomes "99", "9.99" becomes "9", and "120" stays "120".
                String zujin = item.getRent_price().contains(".") ? item.getRent_price().substring(0, item.getRent_price().indexOf(".")) : item.getRent_price();
                helper.setText(R.id.item_zujin, getString(R.string.yuantians, zujin, item.getRent_day()));
            }
        };
        favorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("goodsID", ((FavorEntity.Favor.DataBean) adapter.getItem(position)).getGoods_id());
                startActivity(intent);
            }
        });

        // Header order is brand strip, 8dp spacer, equipment title, giving the header count of 3
        // that setupRecyclerViews passes to the grid decoration.
        favorAdapter.addHeaderView(brandHeaderView);
        favorAdapter.addHeaderView(new SpacerView(getActivity(), 8.0));
        favorAdapter.addHeaderView(equipmentHeaderView);
        // Load-more advances pageNum before the request. The error paths in loadFavorList step it
        // back, so a retry asks for the same page.
        favorAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                pageNum++;
                loadFavorList();
            }
        }, favorRv);
        // Called after the headers are added, so the empty view shares the list with them.
        setupEmptyView();


        brandAdapter = new BaseQuickAdapter<FavorBrandEntity.FavorBrand, BaseViewHolder>(R.layout.activity_favor_header_item, brandList) {
            @Override
            protected void convert(BaseViewHolder helper, FavorBrandEntity.FavorBrand item) {
                bindBrandItem(helper, item);
            }

            protected void bindBrandItem(BaseViewHolder helper, FavorBrandEntity.FavorBrand item) {
                // Position 0 is always the placeholder manage entry, because both initData and
                // handleBrandResponse insert it first, so only that image gets a different border
                // color.
                if (helper.getLayoutPosition() == 0) {
                    ((CircleImageView) helper.getView(R.id.item_image)).setBorderColor(getResources().getColor(R.color.default_hyaline));
                }
                ((BaseActivity) getActivity()).imageLoader.loadImage(mContext, ((BaseActivity) getActivity()).imageOptions.url(item.getCollect_img()).imageView(helper.getView(R.id.item_image)).build());
            }
        };
        brandAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same rule as the header's manage button: open the manager, or go to login and
                // finish the action in onLoginEvent.
                if (position == 0) {
                    if (!TextUtils.isEmpty(token)) {
                        openBrandManager();
                    } else {
                        pendingBrandManage = true;
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else {
                    Intent intent = new Intent(getActivity(), BrandDetailActivity.class);
                    // The id is concatenated with "" so the extra is passed as a String.
                    intent.putExtra("brandId", "" + ((FavorBrandEntity.FavorBrand) adapter.getItem(position)).getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * brandIds is still null here if no brand response has succeeded yet.
     */
    private void openBrandManager() {
        Intent intent = new Intent(getActivity(), GoodsBrandActivity.class);
        intent.putExtra("ids", brandIds);
        intent.putExtra("manager", true);
        startActivity(intent);
    }

    private void setupRecyclerViews() {
        // Two columns for the goods. The decoration gets the header count and an 8dp spacing
        // converted to pixels.
        favorRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        favorRv.setAdapter(favorAdapter);
        favorRv.addItemDecoration(new GridSpacingDecoration(favorAdapter.getHeaderLayoutCount(), DensityUtil.dpToPx(getActivity(), 8d)));

        // The brand strip scrolls horizontally inside the first header.
        brandHeaderRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        brandHeaderRv.setAdapter(brandAdapter);
        brandHeaderRv.addItemDecoration(new LeftSpacingDecoration(DensityUtil.dpToPx(getActivity(), 8d)));
    }

    private void setupRefresh() {
        favorSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads only favorites, starting from page 1. Load-more is switched off
                // so it cannot run alongside the refresh; handleFavorResponse switches it back on
                // when page 1 succeeds.
                pageNum = 1;
                favorAdapter.setEnableLoadMore(false);
                loadFavorList();
            }
        });
    }

    private void setupLoadRetry() {
        layoutLoad.setOnRetryListener(new LayoutLoad.OnRetryListener() {
            @Override
            public void onRetry() {
                // Without a connection the activity's Wi-Fi dialog is shown instead of a request.
                if (!NetworkUtils.isNetworkConnected(getActivity())) {//网络未连接
                    ((BaseActivity) getActivity()).showWifiDialog();
                } else {
                    refreshData();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads when a connection is present, so changes made in other screens,
        // such as brand management, show up on return. Without a connection the error state is
        // shown, and its retry goes through setupLoadRetry.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (layoutLoad.getVisibility() != View.GONE) {
                layoutLoad.showContent();
            }
            refreshData();
        } else {
            layoutLoad.showError();
        }
    }

    private void refreshData() {
        // With a token, the spinner is shown and page 1 of favorites and the brand list are
        // requested together. Without one, both adapters fall back to the local lists, where the
        // brand strip holds only the placeholder.
        if (!TextUtils.isEmpty(token)) {
            favorSrl.setRefreshing(true);
            pageNum = 1;
            loadFavorList();
            loadFavorBrands();
        } else {
            favorAdapter.setNewData(favorList);
            brandAdapter.setNewData(brandList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Adapters are released, the ButterKnife bindings cleared and the EventBus registration
        // removed. A second unbind would throw, as FavorFragment_ViewBinding shows.
        Log.d("GW", "FavorFragment--onDestroy: ");
        if (favorAdapter != null) {
            favorAdapter = null;
        }
        if (brandAdapter != null) {
            brandAdapter = null;
        }
        unbinder.unbind();


        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Requests page pageNum of pageSize favorites for the current token and merges the result into
     * favorAdapter. It is used for the first page, for refresh and for load-more.
     */
    public void loadFavorList() {
        ((BaseActivity) getActivity()).apiFactory.create(FavorApi.class)
                .getFavorites(token, pageNum, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavorEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // No backpressure limit; every emitted response is delivered. The
                        // activity's disposables cancel it when the screen is destroyed.
                        ((BaseActivity) getActivity()).disposables.add(Disposables.fromSubscription(s));
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(FavorEntity favorEntity) {
                        // Each emitted response goes to handleFavorResponse on the main thread.
                        handleFavorResponse(favorEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        // A failure always stops the spinner. Only a load-more failure is passed
                        // to the adapter, so its footer can show the failed state, and steps the
                        // page back, so a retry asks for the same page.
                        favorSrl.setRefreshing(false);
                        if (loadingMore) {
                            loadingMore = false;
                            pageNum--;
                            favorAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Reached only after a successful stream, so the spinner stops and the
                        // load-more flag is cleared even when the server returned a non-zero code.
                        favorSrl.setRefreshing(false);
                        loadingMore = false;
                    }


                    // A code of 0 means success. Any other code leaves the list as it was.
                    public void handleFavorResponse(FavorEntity response) {
                        if (response.getCode() == 0) {
                            // Page 1 replaces the whole list and re-enables load-more, which
                            // setupRefresh disabled. Later pages are appended.
                            if (pageNum == 1) {
                                favorAdapter.setNewData(response.getData().getData());
                                favorAdapter.setEnableLoadMore(true);
                            } else {
                                favorAdapter.addData(response.getData().getData());
                            }

                            // A page shorter than pageSize ends paging; the argument hides the
                            // footer only when page 1 itself has fewer than 5 items. Page 1 with 3
                            // items gives loadMoreEnd(true). Page 2 with 7 items gives
                            // loadMoreEnd(false), so an end footer is shown. A full page of 10
                            // gives loadMoreComplete, so another page can be requested.
                            if (response.getData().getData().size() < pageSize) {
                                favorAdapter.loadMoreEnd(response.getData().getData().size() < 5 && pageNum == 1);
                            } else {
                                favorAdapter.loadMoreComplete();
                            }
                        } else {
                            // On a non-zero code the message is shown and the list is left as it
                            // was; a failed next page is stepped back and offered for a retry.
                            Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                            if (loadingMore) {
                                pageNum--;
                                favorAdapter.loadMoreFail();
                            }
                        }
                    }
                });
    }

    /**
     * Fetches all favorite brands for the token; no paging is involved.
     */
    public void loadFavorBrands() {
        ((BaseActivity) getActivity()).apiFactory.create(FavorApi.class)
                .getFavorBrands(token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavorBrandEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        ((BaseActivity) getActivity()).disposables.add(Disposables.fromSubscription(s));
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(FavorBrandEntity favorBrandEntity) {
                        handleBrandResponse(favorBrandEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors are only printed, and the strip keeps whatever it showed before.
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleBrandResponse(FavorBrandEntity response) {
                        if (response.getCode() == 0) {
                            // Ids are copied before the placeholder goes in, so brandIds holds
                            // only real brands. For example, 3 brands give a brandIds of length 3
                            // and an adapter list of 4 with the placeholder at 0.
                            brandIds = new long[response.getData().size()];
                            for (int i = 0; i < response.getData().size(); i++) {
                                brandIds[i] = response.getData().get(i).getId();
                            }
                            // Inserts into the response's own list, which then becomes the
                            // adapter's data.
                            response.getData().add(0, new FavorBrandEntity.FavorBrand(defaultBrandUri.toString()));
                            brandAdapter.setNewData(response.getData());
                        } else {
                            Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread. A non-null account means login: the token is taken and any
     * waiting manage action is run. A null account means logout and clears the token. The lists
     * are not reloaded here; the next onResume does that.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(AccountWrapper wrapper){
        if (wrapper.account != null) {
            token = wrapper.account.getToken();
            if (pendingBrandManage) {
                pendingBrandManage = false;
                openBrandManager();
            }
        } else {
            token = "";
        }
    }

}
