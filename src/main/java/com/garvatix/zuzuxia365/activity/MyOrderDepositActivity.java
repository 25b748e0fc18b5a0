/*
 * Lists the user's deposits page by page and lets the user ask for a deposit refund per goods
 * item. loadHistory fetches one page using pageNo and pageSize, and addOrderItems turns each goods
 * item of each order into a section header followed by its row, replacing the list on page 1 and
 * appending otherwise. Pull-to-refresh resets pageNo to 1 and the adapter's load-more advances it,
 * while isLoadingMore tells the response handlers whether to roll the page back. Tapping a row's
 * refund button stores its order number and goods id and calls applyRefund, which updates that
 * button in place.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.OrderApi;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.OrderEntity;
import com.garvatix.zuzuxia365.entity.OrderFormat;
import com.garvatix.zuzuxia365.entity.OrderHistoryEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MyOrderDepositActivity extends BaseActivity {

    @BindView(R.id.history_rv)
    RecyclerView historyRv;
    @BindView(R.id.history_srl)
    SwipeRefreshLayout historySrl;

    /**
     * Backed by the orders field, so any change made by addOrderItems must be followed by
     * notifyDataSetChanged.
     */
    BaseSectionQuickAdapter<OrderFormat, BaseViewHolder> depositAdapter;

    int pageNo = 1;
    /**
     * Counted in orders returned by the server, not in rows: one order with two goods items
     * becomes four rows.
     */
    int pageSize = 3;
    /**
     * Set by load-more and cleared by refresh or a failed load-more; while it is false the failure
     * paths leave pageNo and the load-more footer alone.
     */
    boolean isLoadingMore;

    String token;
    String orderSn;
    long goodsId;
    ArrayList<OrderFormat> orders = new ArrayList<>();
    /**
     * Last refund button tapped; applyRefund copies it before its request starts.
     */
    SuperTextView clickedRefundView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initAdapter();
        initRecyclerView();
        initRefresh();

        //加载数据
        historySrl.setRefreshing(true);
        loadHistory();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order_history;
    }



    private void initData() {
        token = ((MyApplication) getApplication()).getToken();
        back.setCenterString(getString(R.string.wodeyajin));
    }


    private void addOrderItems(ArrayList<OrderEntity.OrderWarpList.OrderWarp> orders) {
        // Page 1 means a first load or refresh and replaces the list; later pages append to it.
        if (pageNo == 1) {
            this.orders.clear();
        }
        for (OrderEntity.OrderWarpList.OrderWarp order : orders) {
            ArrayList<OrderEntity.OrderWarpList.OrderWarp.Order> oList = order.getList();
            for (OrderEntity.OrderWarpList.OrderWarp.Order goods : oList) {
                //添加多个list
                this.orders.add(new OrderFormat(true,order.getOrder_type() == 1 ? "已租赁" : "已购买", order.getOrder_type(),order.getOrder_sn()));
                this.orders.add(new OrderFormat(goods));
            }
        }
    }

    private void initAdapter() {
        depositAdapter = new BaseSectionQuickAdapter<OrderFormat,
                BaseViewHolder>(R.layout.activity_my_order_deposit, R.layout.activity_my_order_guihuan_section, orders) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, OrderFormat orderFormat) {
                convertItem(baseViewHolder, orderFormat);
            }

            @Override
            protected void convertHead(BaseViewHolder helper, OrderFormat item) {
                convertSectionHead(helper, item);
            }

            protected void convertSectionHead(BaseViewHolder helper, OrderFormat item) {

            }

            protected void convertItem(BaseViewHolder helper, OrderFormat item) {

                helper.setText(R.id.deposit_miaoshu, item.t.getGoods_name())
                        .setText(R.id.deposit_yanse, item.t.getGoods_color())
                        .setText(R.id.deposit_sum, "x" + item.t.getGoods_num())

                        .setText(R.id.deposit_qi, "押金：￥" + item.t.getPledge_price())
                        .setText(R.id.order_sn, item.t.getOrder_sn());
                imageLoader.loadImage(mContext, imageOptions
                        .url(item.t.getGoods_img())
                        .imageView(helper.getView(R.id.deposit_iv))
                        .build());
                // With pledge_status 0 the button is enabled, and setGone shows it only when
                // confirm_give_back is true; status 1 and any other value leave it disabled with
                // one of two other labels.
                if (item.t.getPledge_status() == 0) {
                    String buttonText = getString(R.string.shenqingtuiyajin);
                    ((SuperTextView) helper.getView(R.id.deposit_huan)).setEnabled(true);
                    ((SuperTextView) helper.getView(R.id.deposit_huan)).setCenterString(buttonText);
                    helper.setGone(R.id.deposit_huan,item.t.isConfirm_give_back());
                } else if (item.t.getPledge_status() == 1) {
                    String buttonText = getString(R.string.tuikuanzhong);
                    ((SuperTextView) helper.getView(R.id.deposit_huan)).setEnabled(false);
                    ((SuperTextView) helper.getView(R.id.deposit_huan)).setCenterString(buttonText);
                } else {
                    String buttonText = getString(R.string.tuikuanchenggong);
                    ((SuperTextView) helper.getView(R.id.deposit_huan)).setEnabled(false);
                    ((SuperTextView) helper.getView(R.id.deposit_huan)).setCenterString(buttonText);
                }
                // The tag joins the order number and goods id with an underscore, e.g. SN9 and 45
                // give SN9_45, for the click handler to split back.
                helper.setTag(R.id.deposit_huan,item.t.getOrder_sn() + "_" + item.t.getGoods_id());
                helper.addOnClickListener(R.id.deposit_huan);
            }
        };
        depositAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                clickedRefundView = ((SuperTextView)view);
                // Splits at every underscore, so entries 0 and 1 are the order number and goods id
                // only while the order number itself holds no underscore.
                String[] orderAndGoods = ((String) view.getTag()).split("_");
                orderSn = orderAndGoods[0];
                goodsId = Long.valueOf(orderAndGoods[1]);

                applyRefund();
            }
        });

        // pageNo is advanced before the request; a failed page reports loadMoreFail and takes it
        // back, so a retry asks for the same page.
        depositAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Log.d("GW", "onLoadMoreRequested: ");
                isLoadingMore = true;
                pageNo++;
                loadHistory();
            }
        }, historyRv);

        depositAdapter.setFooterView(getLayoutInflater().inflate(R.layout.activity_myorder_deposit_footer, (ViewGroup) historyRv.getParent(), false));
        depositAdapter.setEmptyView(R.layout.common_empty, (ViewGroup) historyRv.getParent());
    }

    private void initRecyclerView() {
        historyRv.setLayoutManager(new LinearLayoutManager(this));
        historyRv.setAdapter(depositAdapter);
    }

    private void initRefresh() {
        historySrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("GW", "onRefresh: ");
                // A refresh is not a load-more, so a failure on it must not roll pageNo back; page
                // 1 also makes addOrderItems clear the old rows.
                isLoadingMore = false;
                pageNo = 1;
                loadHistory();
            }
        });
    }


    public void loadHistory() {
        // ResourceSubscriber is a Disposable and requests without limit on its own; adding it to
        // disposables lets this request be cancelled along with the others held there.
        disposables.add(apiFactory.create(OrderApi.class).getDeposits(token, pageNo, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<OrderHistoryEntity>() {
                    public void handleHistory(OrderHistoryEntity entity) {
                        if (entity.getCode() == 0) {
                            // A page shorter than pageSize is taken as the last: with pageSize 3,
                            // two orders end load-more and three leave it open for the next page.
                            // The check counts orders before they are turned into rows.
                            if (entity.getData().getData().size() < pageSize) {
                                depositAdapter.loadMoreEnd();
                            } else {
                                depositAdapter.loadMoreComplete();
                            }
                            addOrderItems(entity.getData().getData());
                            // Needed because addOrderItems edits the shared list directly, so the
                            // adapter is not told of the new rows otherwise.
                            depositAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(MyOrderDepositActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                            // A server-side error on a load-more page is handled like a network
                            // failure: pageNo goes back and the footer shows the failed state.
                            if (isLoadingMore) {
                                isLoadingMore = false;
                                pageNo--;
                                depositAdapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onNext(OrderHistoryEntity entity) {
                        handleHistory(entity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        historySrl.setRefreshing(false);
                        if (isLoadingMore) {
                            isLoadingMore = false;
                            pageNo--;
                            depositAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The spinner is turned off here rather than in handleHistory, so it stops
                        // after both success and server-side errors.
                        historySrl.setRefreshing(false);
                    }
                }));
    }

    /**
     * Uses orderSn and goodsId from the last click. On code 0 the button tapped for this request
     * gets the same label as status 1 and is disabled, without reloading the list.
     */
    public void applyRefund() {
        // Captured before the call so that a tap on another row before the reply arrives does not
        // move the update to that row's button.
        final SuperTextView refundView = clickedRefundView;
        apiFactory.create(OrderApi.class).refundDeposit(token, orderSn,goodsId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    public void handleRefund(BaseEntity baseEntity) {
                        if (baseEntity.getCode() == 0) {
                            refundView.setCenterString(getString(R.string.tuikuanzhong));
                            refundView.setEnabled(false);
                        } else {
                            Toast.makeText(MyOrderDepositActivity.this, baseEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests without limit; without this the reply would never reach onNext.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleRefund(baseEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A network failure is only logged, and the button keeps its current label
                        // and state.
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    protected void onDestroy() {
        // Removes both listeners before dropping the adapter reference; the null check skips this
        // when the adapter is already gone.
        if (depositAdapter != null) {
            depositAdapter.setOnItemChildClickListener(null);
            depositAdapter.setOnLoadMoreListener(null, null);
            depositAdapter = null;
        }
        super.onDestroy();
    }
}
