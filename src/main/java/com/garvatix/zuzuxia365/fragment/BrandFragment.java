/*
 * Shows a brand directory: two horizontal header lists of new and hot brands above a list of
 * brands grouped by initial letter, with a letter side bar for jumping through it. onCreateView
 * builds the view once, wires adapters, headers, list, side bar and loading layout, then starts
 * two requests whose results arrive on the main thread and refill the lists the adapters read.
 * Side-bar letters go through letterIndex, plus the header count, to adapter positions.
 * scrollToIndex and the scroll listener share scrollIndex and pendingScroll to finish jumps to
 * rows not yet laid out. The host activity must be a BaseActivity, which supplies image loading,
 * the API factory and the disposables.
 */
package com.garvatix.zuzuxia365.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalvotor.header.HeaderItemDecoration;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.BrandApi;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.activity.BrandDetailActivity;
import com.garvatix.zuzuxia365.adapter.BrandAdapter;
import com.garvatix.zuzuxia365.entity.BrandEntity;
import com.garvatix.zuzuxia365.entity.BrandFormat;
import com.garvatix.zuzuxia365.entity.BrandMainEntity;
import com.garvatix.zuzuxia365.util.LeftSpacingDecoration;
import com.garvatix.zuzuxia365.util.NetworkUtils;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.BottomSpacingDecoration;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.garvatix.zuzuxia365.widget.LayoutLoad;
import com.garvatix.zuzuxia365.widget.SpacerView;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandFragment extends Fragment {

    @BindView(R.id.back_layout)
    FrameLayout back_layout;
    @BindView(R.id.brand_rv)
    RecyclerView brandRv;

    /**
     * These views sit inside header layouts, not the fragment's own layout, so initHeaders looks
     * them up by hand rather than through ButterKnife.
     */
    RecyclerViewPager viewPager;
    CircleIndicator indicator;
    RecyclerView renqiRv;
    LinearLayoutManager layoutManager;
    @BindView(R.id.quickSideBarTipsView)
    QuickSideBarTipsView quickSideBarTipsView;
    @BindView(R.id.quickSideBarView)
    QuickSideBarView quickSideBarView;
    @BindView(R.id.layout_load)
    LayoutLoad layoutLoad;

    /**
     * Flat list backing brandAdapter, one entry per brand, group after group in server order;
     * letterIndex positions count from its start.
     */
    List<BrandFormat> brandFormats = new ArrayList<>();

    /**
     * Maps a letter to the data position of its group's first brand, not the adapter position;
     * headerCount must be added before scrolling. With group A holding 3 brands, B maps to 3,
     * which is adapter row 8 under five headers.
     */
    HashMap<String, Integer> letterIndex = new HashMap<>();
    /**
     * Group initials in server order, one per group, added even when a group has no brands.
     */
    List<String> initials = new ArrayList<>();
    BrandAdapter brandAdapter;

    BaseQuickAdapter ruzhuAdapter;
    BaseQuickAdapter renqiAdapter;
    View ruzhuView;
    View renqiView;
    /**
     * Set by scrollToIndex when the target lies below the visible rows; the next onScrolled reads
     * both to align that row with the top.
     */
    int scrollIndex;
    boolean pendingScroll;

    List<BrandFragment> fragments = new ArrayList<>();
    /**
     * Backing lists of ruzhuAdapter and renqiAdapter; handleMainEntity clears and refills them in
     * place so the adapters keep the same list objects.
     */
    List<BrandMainEntity.BrandMainWarp.BrandMain> newList = new ArrayList<>();
    List<BrandMainEntity.BrandMainWarp.BrandMain> hotList = new ArrayList<>();


    private Unbinder unbinder;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so setup and the requests run only on first creation;
        // later calls return the same views and bindings.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_brand, null);
            unbinder = ButterKnife.bind(this, rootView);
            // The shared layout's back button is hidden in this fragment.
            back_layout.setVisibility(View.GONE);
            // Order matters: initHeaders uses the adapters from initAdapters, and initRecyclerView
            // reads headerCount(), which is only 5 once the headers exist.
            initAdapters();
            initHeaders();
            initRecyclerView();
            initSideBar();
            setupLayoutLoad();
            loadBrands();
        }

        // A reused rootView may still hang in its previous container; detaching it first stops
        // adding it again from failing because the child already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Both requests start at once and finish in no set order; only the list request changes the
     * loading layout's state.
     */
    private void loadBrands() {
        loadBrandMain();
        loadBrandList();
    }

    private void setupLayoutLoad() {
        // Loading stays visible until loadBrandList completes or fails; loadBrandMain never
        // changes it.
        layoutLoad.showLoading();
        layoutLoad.setOnRetryListener(new LayoutLoad.OnRetryListener() {
            @Override
            public void onRetry() {
                // With no network only the dialog is shown; otherwise both requests run again and
                // their lists are filled anew.
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    ((BaseActivity) getActivity()).showWifiDialog();
                } else {
                    layoutLoad.showLoading();
                    loadBrands();
                }
            }
        });
    }

    private void initAdapters() {
        // Shares brandFormats as its data and takes the activity's image loader and options for
        // the brand logos.
        brandAdapter = new BrandAdapter(R.layout.activity_brand_item, brandFormats, ((BaseActivity) getActivity()).imageOptions, ((BaseActivity) getActivity()).imageLoader, getActivity(), false);
        brandAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BrandFormat brandFormat = (BrandFormat) adapter.getItem(position);
                // The id is turned into a string, which is the form of the "brandId" extra sent by
                // openBrandDetail.
                openBrandDetail(brandFormat.getId() + "");
            }
        });

        // Pager items over newList, showing each new brand's ename, desc and top image.
        ruzhuAdapter = new BaseQuickAdapter<BrandMainEntity.BrandMainWarp.BrandMain, BaseViewHolder>(R.layout.activity_brand_ruzhu_item, newList) {
            @Override
            protected void convert(BaseViewHolder helper, BrandMainEntity.BrandMainWarp.BrandMain item) {
                bindRuzhuItem(helper, item);
            }

            protected void bindRuzhuItem(BaseViewHolder helper, BrandMainEntity.BrandMainWarp.BrandMain item) {
                helper.setText(R.id.ename, item.getEname());
                helper.setText(R.id.desc, item.getDesc());
                ((BaseActivity) getActivity()).imageLoader.loadImage(mContext, ((BaseActivity) getActivity()).imageOptions.url(item.getTop_img())
                        .imageView(helper.getView(R.id.top_image)).build());
            }
        };
        ruzhuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BrandMainEntity.BrandMainWarp.BrandMain brandMain = (BrandMainEntity.BrandMainWarp.BrandMain) adapter.getItem(position);
                openBrandDetail(brandMain.getId() + "");
            }
        });

        // Hot brands show only their top image.
        renqiAdapter = new BaseQuickAdapter<BrandMainEntity.BrandMainWarp.BrandMain, BaseViewHolder>(R.layout.activity_brand_renqi_item, hotList) {
            @Override
            protected void convert(BaseViewHolder helper, BrandMainEntity.BrandMainWarp.BrandMain item) {
                bindRenqiItem(helper, item);
            }

            protected void bindRenqiItem(BaseViewHolder helper, BrandMainEntity.BrandMainWarp.BrandMain item) {
                ((BaseActivity) getActivity()).imageLoader.loadImage(mContext, ((BaseActivity) getActivity()).imageOptions.url(item.getTop_img())
                        .imageView(helper.getView(R.id.iv_renqi)).build());
            }
        };
        renqiAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BrandMainEntity.BrandMainWarp.BrandMain brandMain = (BrandMainEntity.BrandMainWarp.BrandMain) adapter.getItem(position);
                openBrandDetail(brandMain.getId() + "");
            }
        });
    }

    /**
     * Must run after initAdapters, since it uses all three adapters. It adds five header rows in
     * order (ruzhu, spacer, renqi, spacer, list title), so headerCount() is 5 afterwards.
     */
    private void initHeaders() {

        // Inflated against brandRv's parent with attachToRoot false, so layout params resolve
        // while the adapter adds the view as a header.
        ruzhuView = getLayoutInflater().inflate(R.layout.activity_brand_ruzhu, (ViewGroup) brandRv.getParent(), false);
        viewPager = ruzhuView.findViewById(R.id.viewpager);
        indicator = ruzhuView.findViewById(R.id.indicator);
        // A horizontal layout manager makes the pager page sideways.
        viewPager.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        viewPager.setAdapter(ruzhuAdapter);


        renqiView = getLayoutInflater().inflate(R.layout.activity_brand_renqi, (ViewGroup) brandRv.getParent(), false);
        renqiRv = renqiView.findViewById(R.id.rv_renqi);
        renqiRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // 8 dp is converted to pixels for the screen density before use as the left gap between
        // hot items.
        renqiRv.addItemDecoration(new LeftSpacingDecoration(DensityUtil.dpToPx(getActivity(), 8d)));
        renqiRv.setAdapter(renqiAdapter);

        // Add order fixes header positions 0 to 4; the first brand row is adapter position 5.
        brandAdapter.addHeaderView(ruzhuView);
        brandAdapter.addHeaderView(new SpacerView(getActivity(), 8.0));
        brandAdapter.addHeaderView(renqiView);
        brandAdapter.addHeaderView(new SpacerView(getActivity(), 8.0));
        brandAdapter.addHeaderView(getLayoutInflater().inflate(R.layout.activity_brand_all, (ViewGroup) brandRv.getParent(), false));
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        brandRv.setPadding(0, 0, 0, 0);
        brandRv.setLayoutManager(layoutManager);
        brandRv.setAdapter(brandAdapter);

        HeaderItemDecoration headerDecoration = new HeaderItemDecoration(brandAdapter);
        brandRv.addItemDecoration(headerDecoration);
        // The header count is passed as a plain int taken now, which is why initHeaders must run
        // first; 1 dp is converted to pixels.
        brandRv.addItemDecoration(new BottomSpacingDecoration(DensityUtil
                .dpToPx(getActivity(), 1D), brandAdapter.headerCount()));

        brandRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The side bar shows only once row 0, the new-brands header, has left the first
                // visible position, and is checked only on scroll state changes.
                if (layoutManager.findFirstVisibleItemPosition() >= 1)
                    quickSideBarView.setVisibility(View.VISIBLE);
                else quickSideBarView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Finish a jump started by scrollToIndex: move the target item to the top
                if (pendingScroll) {
                    pendingScroll = false;
                    // n is the target's index among visible children; the bounds check skips
                    // alignment if the jump did not bring the row on screen.
                    int n = scrollIndex - layoutManager.findFirstVisibleItemPosition();
                    Log.d("GW", "mIndex:" + scrollIndex);
                    Log.d("GW", "findFirstVisibleItemPosition:" + layoutManager.findFirstVisibleItemPosition());
                    Log.d("GW", "n:" + n);
                    Log.d("GW", "getChildCount:" + recyclerView.getChildCount());
                    if (0 <= n && n < recyclerView.getChildCount()) {
                        int top = recyclerView.getChildAt(n).getTop();
                        Log.d("GW", "top:" + top);
                        // Scrolling by the child's top puts that row at the top edge: a top of 240
                        // px scrolls the list down 240 px.
                        recyclerView.scrollBy(0, top);
                    }
                }
            }
        });
    }

    /**
     * Three cases: at or above the first visible row, scrollToPosition already puts it at the top;
     * inside the visible range, scrolling by its offset does; below, scrollToPosition only brings
     * it in at the bottom, so pendingScroll lets onScrolled finish. With rows 5 to 12 visible,
     * index 9 is child 4 and the list scrolls by that child's top.
     */
    private void scrollToIndex(int index) {
        scrollIndex = index;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (index <= firstItem) {
            brandRv.scrollToPosition(index);
        } else if (index <= lastItem) {
            // Children are the visible rows in order, so index minus firstItem gives the child
            // index.
            int top = brandRv.getChildAt(index - firstItem).getTop();
            brandRv.scrollBy(0, top);
        } else {
            brandRv.scrollToPosition(index);
            pendingScroll = true;
        }
    }

    private void initSideBar() {
        quickSideBarView.setOnQuickSideBarTouchListener(new OnQuickSideBarTouchListener() {

            @Override
            public void onLetterChanged(String letter, int position, float y) {
                quickSideBarTipsView.setText(letter, position, y);
                if (letterIndex.containsKey(letter)) {
                    // Adapter position is data position plus headerCount; the extra top entry
                    // stores -5, so -5 + 5 jumps to row 0, the very top.
                    scrollToIndex(letterIndex.get(letter) + brandAdapter.headerCount());
                }
            }

            @Override
            public void onLetterTouching(boolean isNeedShow) {
                quickSideBarTipsView.setVisibility(isNeedShow ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Hidden until the user scrolls past the first row.
        quickSideBarView.setVisibility(View.INVISIBLE);
    }

    private void openBrandDetail(String brandId) {
        Intent intent = new Intent(getActivity(), BrandDetailActivity.class);
        intent.putExtra("brandId", brandId);
        startActivity(intent);
    }

    /**
     * Each group i yields rows tagged with group index i and its initial; rows and initials are
     * appended to the existing lists, not replacing them.
     */
    public void bindBrandList(List<BrandEntity.BrandWarp> brandWarps) {
        for (int i = 0; i < brandWarps.size(); i++) {
            for (BrandEntity.BrandWarp.Brand brand : brandWarps.get(i).getList()) {
                BrandFormat brandFormat = new BrandFormat(i, brandWarps.get(i).getInitial(), brand.getName(), brand.getEname(), brand.getLogo(), brand.getId());
                brandFormats.add(brandFormat);
            }
            initials.add(brandWarps.get(i).getInitial());
        }

        // Only the first occurrence of a letter is stored, so it points at its group's first row;
        // if two groups share an initial, the earlier group wins.
        for (int j = 0; j < brandFormats.size(); j++) {
            if (!letterIndex.containsKey(brandFormats.get(j).getLetter())) {
                letterIndex.put(brandFormats.get(j).getLetter(), j);
            }
        }
        // After initHeaders headerCount() is 5, so this branch adds an extra first side-bar entry
        // ahead of the initials.
        if (brandAdapter.headerCount() > 0) {
            List<String> sideBarLetters = new ArrayList<>();
            // This entry must match the key stored in letterIndex below, or touching it would not
            // scroll.
            sideBarLetters.add("推荐");
            sideBarLetters.addAll(initials);
            quickSideBarView.setLetters(sideBarLetters);
            // Stored as the negative header count so the addition in onLetterChanged lands on
            // adapter row 0.
            letterIndex.put("推荐", -brandAdapter.headerCount());
        } else {
            quickSideBarView.setLetters(initials);
        }
    }

    /**
     * Runs the request on a new thread and delivers on the main thread; the subscription joins the
     * activity's disposables. Errors are only printed, leaving the header lists as they were and
     * the loading view untouched.
     */
    public void loadBrandMain() {
        ((BaseActivity) getActivity()).disposables.add(((BaseActivity) getActivity()).apiFactory.create(BrandApi.class).getBrandIndex()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<BrandMainEntity>() {
                    @Override
                    public void onNext(BrandMainEntity brandMainEntity) {
                        handleMainEntity(brandMainEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Same threading as loadBrandMain; failure switches the loading layout to its error view,
     * whose retry calls both loaders, and completion shows the content.
     */
    public void loadBrandList() {
        ((BaseActivity) getActivity()).disposables.add(((BaseActivity) getActivity()).apiFactory.create(BrandApi.class).getBrandList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<BrandEntity>() {
                    @Override
                    public void onNext(BrandEntity brandEntity) {
                        handleBrandEntity(brandEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        layoutLoad.showError();
                    }

                    @Override
                    public void onComplete() {
                        layoutLoad.showContent();
                    }
                }));
    }

    public void handleMainEntity(BrandMainEntity entity) {
        // Code 0 is treated as success; any other code leaves both header lists unchanged.
        if (entity.getCode() == 0) {
            for (BrandMainEntity.BrandMainWarp.BrandMain main : entity.getData().getNew_list()) {
                fragments.add(new BrandFragment());
            }
            newList.clear();
            newList.addAll(entity.getData().getNew_list());
            ruzhuAdapter.notifyDataSetChanged();
            // The indicator is attached to the pager after its adapter has been told of the new
            // items.
            indicator.setRecyclerViewPager(viewPager);

            hotList.clear();
            hotList.addAll(entity.getData().getHot_list());
            renqiAdapter.notifyDataSetChanged();
        }
    }

    public void handleBrandEntity(BrandEntity brandEntity) {
        // Any other code leaves the list empty, yet onComplete still switches to content.
        if (brandEntity.getCode() == 0) {
            bindBrandList(brandEntity.getData());
            // Passes the same brandFormats list that bindBrandList just appended to, so the
            // adapter refreshes with the full list.
            brandAdapter.setNewData(brandFormats);
        }
    }
}
