/*
 * Shows a ranked, paged list of hot goods for a keyword and opens the goods detail screen when a
 * row or its rent button is tapped. onCreateView builds the view once and starts the first load
 * with the spinner already showing. loadGoods asks the host activity's API factory for page `page`
 * of `pageSize` items, and handleResult either replaces the list (page 1) or appends to it, then
 * sets the adapter's load-more footer. Swipe-to-refresh resets page to 1, load-more raises it, and
 * a failed load-more lowers it again.
 */
package com.garvatix.zuzuxia365.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.GoodsDetailActivity;
import com.garvatix.zuzuxia365.api.GoodsApi;
import com.garvatix.zuzuxia365.entity.GoodsEntity;
import com.garvatix.zuzuxia365.entity.GoodsRezuEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.OffsetItemDecoration;
import com.garvatix.zuzuxia365.widget.VerticalSwipeRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

public class GoodsRezuFragment extends Fragment {
    private View rootView;
    @BindView(R.id.srl_goods)
    VerticalSwipeRefreshLayout srlGoods;
    @BindView(R.id.rvp_goods)
    RecyclerView rvpGoods;

    /**
     * 1-based page index sent to the API; reset to 1 by refresh and raised by one on each
     * load-more request.
     */
    int page = 1;
    /**
     * Items requested per page; a reply with fewer items than this is treated as the last page.
     */
    int pageSize = 10;
    Unbinder binder;
    BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder> adapter;

    /**
     * Set from the arguments, or to an empty string when the key is absent; it stays null if the
     * fragment has no arguments at all.
     */
    String keyword;
    /**
     * Set by the load-more listener and cleared only on the two failure paths.
     */
    boolean isLoadingMore;

    /**
     * The keyword goes in the arguments bundle so it is still there when the system recreates the
     * fragment through its no-arg constructor.
     */
    public static GoodsRezuFragment newInstance(String keyword){
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        GoodsRezuFragment fragment = new GoodsRezuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once and kept in rootView; later calls reuse it and
        // do not load again.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.activity_goods_rezu_item_new, null);
            binder = ButterKnife.bind(this, rootView);
            readArguments();
            setupRefresh();
            setupAdapter();
            setupRecycler();

            // The spinner is turned on by hand because setRefreshing does not fire onRefresh;
            // onComplete or onError turns it off.
            srlGoods.setRefreshing(true);
            loadGoods();
        }
        // A reused rootView can still be attached to its old container, and adding it again would
        // throw IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    private void readArguments() {
        Bundle args = this.getArguments();
        if(args != null) {
            keyword = args.getString("keyword", "");
        }
    }

    private void setupRefresh() {
        srlGoods.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and turns load-more off so a footer request can't run
                // alongside it; a successful page 1 in handleResult turns it back on.
                page = 1;
                adapter.setEnableLoadMore(false);
                loadGoods();
            }
        });
    }

    private void setupAdapter(){
        adapter = new BaseQuickAdapter<GoodsEntity.GoodsWarp.Goods, BaseViewHolder>(R.layout.activity_goods_rezu_item_item) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsEntity.GoodsWarp.Goods item) {
                bindItem(helper, item);
            }
            protected void bindItem(BaseViewHolder helper, GoodsEntity.GoodsWarp.Goods item){
                helper.setText(R.id.item_brand_name, item.getBrand_name())
                        .setText(R.id.item_goods_name, item.getGoods_name())
                        .setText(R.id.item_buy_money, item.getShop_price() + "元")
                        .setText(R.id.item_rent_money, item.getRent_price() + "元/" + item.getRent_day() + "天");
                TextView rankTv = helper.getView(R.id.rank_tv);
                ImageView rankIv = helper.getView(R.id.rank_iv);
                // The rank label comes from the row's layout position: positions 0 to 2 show "01"
                // to "03" with their own icons, and later rows are zero-padded to two digits, so
                // position 4 shows "05" and position 9 shows "10".
                if (helper.getLayoutPosition() == 0) {
                    rankTv.setText("01");
                    rankIv.setImageResource(R.mipmap.top_one);
                } else if (helper.getLayoutPosition() == 1) {
                    rankTv.setText("02");
                    rankIv.setImageResource(R.mipmap.top_two);
                } else if (helper.getLayoutPosition() == 2) {
                    rankTv.setText("03");
                    rankIv.setImageResource(R.mipmap.top_three);
                } else {
                    rankTv.setText(helper.getLayoutPosition() + 1 < 10 ? "0" + (helper.getLayoutPosition() + 1) : ("" + (helper.getLayoutPosition() + 1)));
                    rankIv.setImageResource(R.mipmap.top_three);
                }
                ((BaseActivity)getActivity()).imageLoader.loadImage(mContext,
                        ((BaseActivity)getActivity()).imageOptions.url(item.getGoods_img()).imageView(helper.getView(R.id.item_goods_image)).build());
                // Registers the rent button with the item-child click listener below; taps on the
                // button reach that listener only because of this call.
                helper.addOnClickListener(R.id.item_to_rent);
            }
        };
        // A tap on the rent button and a tap on the row both open the same detail screen for the
        // item's goods id.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                openDetail(((GoodsEntity.GoodsWarp.Goods)adapter.getItem(position)).getGoods_id());
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openDetail(((GoodsEntity.GoodsWarp.Goods)adapter.getItem(position)).getGoods_id());
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page is advanced before the request. isLoadingMore lets the failure paths step
                // it back and call loadMoreFail.
                isLoadingMore = true;
                page ++;
                loadGoods();
            }
        }, null);
    }

    /**
     * The id is sent as a long under the "goodsID" extra, so the detail activity has to read it
     * with that key and type.
     */
    private void openDetail(long goodsId){
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("goodsID", goodsId);
        startActivity(intent);
    }

    private void setupRecycler(){
        rvpGoods.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvpGoods.addItemDecoration(new OffsetItemDecoration(DensityUtil.dpToPx(getActivity(), 8d), 0));
        // The adapter shows this layout in place of rows while its data list is empty.
        adapter.setEmptyView(R.layout.common_empty, rvpGoods);
        rvpGoods.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The hosting activity must be a BaseActivity, or this cast throws ClassCastException. The
     * request runs on a new thread and results arrive on the main thread. It is kept in the
     * activity's disposables, so a reply still on its way when the screen closes is dropped.
     */
    public void loadGoods(){
        ((BaseActivity)getActivity()).disposables.add(((BaseActivity)getActivity()).apiFactory
                .create(GoodsApi.class)
                .getHotGoods(keyword, page, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<GoodsRezuEntity>() {
                    @Override
                    public void onNext(GoodsRezuEntity entity) {
                        handleResult(entity);
                    }

                    public void handleResult(GoodsRezuEntity entity){
                        // Code 0 means success; any other code shows the server's message and,
                        // after a load-more, undoes the page step.
                        if(entity.getCode()==0){
                            if(page==1){
                                // Page 1 replaces the whole list, so a refresh throws away any
                                // pages appended before it.
                                adapter.setNewData(entity.getData().getData());
                                adapter.setEnableLoadMore(true);
                            }else{
                                adapter.addData(entity.getData().getData());
                            }
                            // A short page means no more data; hide the "end" footer when the first page is nearly empty
                            if(entity.getData().getData().size()<pageSize) {
                                // With pageSize 10, page 1 returning 3 items calls
                                // loadMoreEnd(true) and hides the footer, while page 1 returning 7
                                // or page 2 returning 3 calls loadMoreEnd(false) and shows the end
                                // footer. A full page of 10 calls loadMoreComplete so the next
                                // scroll to the bottom can ask for more.
                                adapter.loadMoreEnd(page == 1 && entity.getData().getData().size() < 5);
                            }else{
                                adapter.loadMoreComplete();
                            }
                        }else{
                            Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_SHORT).show();
                            if(isLoadingMore){
                                isLoadingMore = false;
                                page--;
                                adapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The spinner is turned off here as well as in onComplete because a stream
                        // that ends in an error never calls onComplete.
                        srlGoods.setRefreshing(false);
                        if(isLoadingMore){
                            isLoadingMore = false;
                            page--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Ends the spinner started by onCreateView or by a swipe once the
                        // request's stream finishes without an error.
                        srlGoods.setRefreshing(false);
                    }
                }));
    }

}
