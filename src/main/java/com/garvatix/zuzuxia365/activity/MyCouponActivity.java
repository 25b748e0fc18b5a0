/*
 * Shows the user's coupons on two horizontally paged lists, unused ones and used or expired ones,
 * linked to a tab strip. It reads the order type from the intent and the token from the
 * application, then fetches the coupons once. The reply fills an outer adapter whose pages each
 * hold an inner coupon list, and the tabs are attached only after that data arrives. When
 * orderType is nonzero, tapping a usable coupon on the first page posts it on EventBus and closes
 * the screen.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.CouponApi;
import com.garvatix.zuzuxia365.event.CouponWrapper;
import com.garvatix.zuzuxia365.entity.CouponEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.InsetDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.lsjwzh.widget.recyclerviewpager.TabLayoutSupport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyCouponActivity extends BaseActivity {

    /**
     * Read once in onCreate and sent with the coupon request.
     */
    String token;

    @BindView(R.id.coupon_tabs)
    TabLayout couponTabs;
    @BindView(R.id.coupon_viewpager)
    RecyclerViewPager couponViewpager;

    /**
     * Zero means coupon taps do nothing. The value is also sent to the server with the request.
     */
    int orderType;
    RecyclerViewPagerAdapter adapter;
    /**
     * Set by the pager's page-change listener and read by onCouponClicked.
     */
    boolean isUsableTab = true;
    /**
     * Index 0 titles the usable page and index 1 the used or expired page, matching the position
     * check in bindPage.
     */
    ArrayList<String> tabTitles;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read first because loadCoupons uses token and orderType. The adapter
        // must exist before the pager receives it.
        initIntentData();
        initAdapter();
        initViewPager();
        loadCoupons();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_coupon;
    }

    private void initIntentData() {
        orderType = getIntent().getIntExtra("orderType", 0);
        token = ((MyApplication) getApplication()).getToken();
        tabTitles = new ArrayList<String>();
        tabTitles.add("未使用");
        tabTitles.add("已使用/已过期");
    }

    private void onCouponClicked(CouponEntity.CouponWarp.Coupon coupon) {
        // All three must hold. For example, with orderType 2 on page 0, a coupon whose is_use() is
        // true is posted and the screen closes. The same coupon on page 1 is ignored.
        if (orderType != 0 && isUsableTab && coupon.is_use()) {
            EventBus.getDefault().post(new CouponWrapper(coupon));
            finish();
        }
    }

    private void initAdapter() {
        adapter = new RecyclerViewPagerAdapter();
    }

    private void initViewPager() {
        // A horizontal layout makes each outer adapter item one full page.
        couponViewpager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        couponViewpager.setAdapter(adapter);
        couponViewpager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // Any position other than 1 counts as the usable tab. With two pages, that means
                // page 0.
                isUsableTab = newPosition != 1;
            }
        });

    }

    private void initTabLayout() {
        // Called after setData, so getPageTitle can read the loaded titles.
        TabLayoutSupport.setupWithViewPager(couponTabs, couponViewpager, adapter);
    }

    public void loadCoupons() {
        disposables.add(apiClient.create(CouponApi.class).getCoupons(token, orderType).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<CouponEntity>() {
                    @Override
                    public void onNext(CouponEntity entity) {
                        handleCoupons(entity);
                    }

                    public void handleCoupons(CouponEntity entity) {
                        if (entity.getCode() == 0) {
                            // getList feeds the first page and getUse_lose_list feeds the second.
                            adapter.setData(tabTitles, entity.getData().getList(), entity.getData().getUse_lose_list());
                            initTabLayout();
                        } else {
                            // On a nonzero code the outer adapter keeps its empty titles, so no
                            // pages or tabs appear.
                            Toast.makeText(MyCouponActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A network failure is only printed, and the pager stays empty.
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroy();
    }

    /**
     * The outer pager adapter has one item per title string. Each item is a page holding a
     * RecyclerView, and it also supplies page titles to TabLayoutSupport.
     */
    public class RecyclerViewPagerAdapter extends BaseQuickAdapter implements TabLayoutSupport.ViewPagerTabLayoutAdapter {
        /**
         * Starts empty, so getItemCount returns 0 until setData runs.
         */
        ArrayList<String> titles = new ArrayList<>();
        List<CouponEntity.CouponWarp.Coupon> usableCoupons;
        List<CouponEntity.CouponWarp.Coupon> unusableCoupons;
        boolean showUsable = true;

        public RecyclerViewPagerAdapter() {
            super(R.layout.recyclerview);
        }

        public void setData(ArrayList<String> titles, List<CouponEntity.CouponWarp.Coupon> usableCoupons, List<CouponEntity.CouponWarp.Coupon> unusableCoupons) {
            Log.d("GW", "setData: ");
            this.titles = titles;
            this.usableCoupons = usableCoupons;
            this.unusableCoupons = unusableCoupons;
            // The title strings become the adapter's items, one page each. The two coupon lists
            // are only stored here and are read when bindPage builds each page.
            this.setNewData(titles);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindPage(helper, (String) item);
        }

        @Override
        public String getPageTitle(int position) {
            return titles.get(position);
        }

        protected void bindPage(BaseViewHolder helper, String title) {
            Log.d("GW", "helper: " + helper.toString());
            RecyclerView recycler = helper.getView(R.id.recyclerview);
            recycler.setLayoutManager(new LinearLayoutManager(mContext));
            // Adds an 8 dp inset around each coupon row.
            recycler.addItemDecoration(new InsetDecoration(DensityUtil.dpToPx(mContext, 8d), 0));
            List<CouponEntity.CouponWarp.Coupon> data;
            // The page position chooses the list: 0 gets usableCoupons and any other position gets
            // unusableCoupons.
            if (helper.getLayoutPosition() == 0) {
                data = usableCoupons;
                showUsable = true;
            } else {
                data = unusableCoupons;
                showUsable = false;
            }
            // Kept for this page's rows: showUsable is shared by both pages and ends as the last
            // bound page left it.
            final boolean pageShowsUsable = showUsable;
            BaseQuickAdapter<CouponEntity.CouponWarp.Coupon, BaseViewHolder> adapter = new BaseQuickAdapter(
                    R.layout.activity_my_coupon_item, data) {
                @Override
                protected void convert(BaseViewHolder helper, Object item) {
                    bindCoupon(helper, (CouponEntity.CouponWarp.Coupon) item);
                }

                protected void bindCoupon(BaseViewHolder helper, CouponEntity.CouponWarp.Coupon item) {
                    // The coupon is stored as the row's tag, so the click listener gets it from
                    // the clicked view rather than by position.
                    helper.itemView.setTag(item);
                    // On the usable page, enabled follows item.is_use(). On the other page it is
                    // always false, so a coupon with is_use() false on page 0 is also drawn
                    // disabled.
                    helper.getView(R.id.coupon_money).setEnabled(pageShowsUsable ? item.is_use() : pageShowsUsable);
                    helper.getView(R.id.coupon_type).setEnabled(pageShowsUsable ? item.is_use() : pageShowsUsable);
                    helper.getView(R.id.coupon_enable).setEnabled(pageShowsUsable ? item.is_use() : pageShowsUsable);
                    helper.getView(R.id.coupon_name).setEnabled(pageShowsUsable ? item.is_use() : pageShowsUsable);
                    // The coupon_enable badge is visible only when the coupon is about to expire.
                    helper.setText(R.id.coupon_money, item.getMoney() + "元").setText(R.id.coupon_type, item.getType()).setVisible(R.id.coupon_enable, item.isIs_will_expire())
                            .setText(R.id.coupon_name, item.getName()).setText(R.id.coupon_time, item.getUse_time());
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    onCouponClicked((CouponEntity.CouponWarp.Coupon) view.getTag());
                }
            });
            // The common_empty layout appears when this page's list has no coupons.
            adapter.setEmptyView(R.layout.common_empty, recycler);
            recycler.setAdapter(adapter);
        }

        @Override
        public int getItemCount() {
            // The page count is the number of titles: 0 before data arrives and 2 after.
            return titles.size();
        }
    }
}
