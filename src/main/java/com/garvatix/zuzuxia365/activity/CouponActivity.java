/*
 * Lists coupons from the server and lets the user claim one by tapping its row. onCreate reads the
 * token, sets the title, builds the adapter and list, then loads the coupons once; each successful
 * reply replaces the list. A tap sends the coupon's id to the claim endpoint and shows the
 * server's message in a toast, whatever the result code.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.CouponApi;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.CouponEntity;
import com.garvatix.zuzuxia365.entity.CouponListEntity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.InsetDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class CouponActivity extends BaseActivity {
    @BindView(R.id.coupon_rv)
    RecyclerView couponRv;

    String token;
    BaseQuickAdapter<CouponEntity.CouponWarp.Coupon, BaseViewHolder> couponAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once when the screen is created and sent with both the list and the claim requests.
        token=((MyApplication)getApplication()).getToken();
        if (title != null) {
            title.setText(R.string.lingjuanzhongxin);
        }
        initAdapter();
        initRecyclerView();
        loadCoupons();
    }

    private void initAdapter() {
        couponAdapter=new BaseQuickAdapter<CouponEntity.CouponWarp.Coupon, BaseViewHolder>(R.layout.activity_my_coupon_item) {
            @Override
            protected void convert(BaseViewHolder helper, CouponEntity.CouponWarp.Coupon item) {
                helper.itemView.setTag(item);
                // The money text gets a 元 suffix, and the coupon_enable view in this shared row
                // layout is always hidden here.
                helper.setText(R.id.coupon_money, item.getMoney() + "元")
                        .setText(R.id.coupon_type, item.getType())
                        .setVisible(R.id.coupon_enable, false)
                        .setText(R.id.coupon_name, item.getName())
                        .setText(R.id.coupon_time, item.getUse_time());
            }
        };

        couponAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The whole row is the claim button; there is no confirmation step before the
                // request.
                receiveCoupon(((CouponEntity.CouponWarp.Coupon) adapter.getItem(position)).getId());
            }
        });


    }

    private void initRecyclerView() {
        couponRv.setLayoutManager(new LinearLayoutManager(this));
        couponRv.addItemDecoration(new InsetDecoration(DensityUtil.dpToPx(this, 8D),
                0));
        couponRv.setAdapter(couponAdapter);
        // This overload takes the RecyclerView as the parent for inflating the empty layout, so it
        // is called after the adapter is attached.
        couponAdapter.setEmptyView(R.layout.common_empty,couponRv);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon;
    }



    /**
     * The list is not reloaded after a claim, so the rows stay unchanged on screen.
     */
    public void receiveCoupon(final int id) {
        apiClient.create(CouponApi.class).addCoupon(token, id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        // Success and failure both reach the toast below with the server's
                        // message.
                        if (baseEntity.getCode() == 0) {

                        }
                        Toast.makeText(CouponActivity.this, baseEntity.getMsg(), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onError(Throwable t) {
                        // A network failure is only printed; the user sees no toast.
                        t.printStackTrace();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void loadCoupons() {
        // The subscription is kept in disposables, and the reply arrives on the main thread.
        disposables.add(apiClient.create(CouponApi.class).getCouponList(token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<CouponListEntity>() {

                    @Override
                    public void onNext(CouponListEntity couponListEntity) {
                        if (couponListEntity.getCode() == 0) {
                            // A success replaces the whole list; an empty list shows the empty
                            // view.
                            couponAdapter.setNewData(couponListEntity.getData());
                        } else {
                            Toast.makeText(CouponActivity.this, couponListEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the list keeps whatever it showed before, the empty view at
                        // first.
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

}
