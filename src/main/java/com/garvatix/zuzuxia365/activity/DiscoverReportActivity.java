/*
 * Lets the user pick one report reason for a discover comment and then submit it. onCreate reads
 * the comment id and token, and builds the reason list from the application's default settings
 * only when those are present. The child-click handler remembers the last checked box in
 * selectedCheckBox and its text in selectedReport, and unchecks the previous box on each new
 * click. The submit button calls submitReport only when a reason is chosen and no request is
 * pending; submitting is cleared again when the request errors or completes.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.FeedbackApi;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class DiscoverReportActivity extends BaseActivity {

    @BindView(R.id.report_rv) RecyclerView reportRv;

    long commentId;
    String token, selectedReport;
    CheckBox selectedCheckBox;

    BaseQuickAdapter<String, BaseViewHolder> reportAdapter;
    boolean submitting = false;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(R.string.jubao);
        // Falls back to -1 when the Intent carries no commentId.
        commentId = getIntent().getLongExtra("commentId", -1);
        token = ((MyApplication) getApplication()).getToken();
        // Without default settings, reportAdapter stays null and the RecyclerView gets no adapter,
        // so no reason can be chosen.
        if (((MyApplication) getApplication()).getDefaultSetting() != null) {
            initAdapter();
            initRecyclerView();
        }
    }

    private void initAdapter() {
        reportAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.activity_discover_report_item,
                ((MyApplication) getApplication()).getDefaultSetting().getService().getReport_text()) {
            @Override protected void convert(BaseViewHolder helper, String item) {
                bindReport(helper, item);
            }

            protected void bindReport(BaseViewHolder helper, String item) {
                helper.setText(R.id.report_content, item).addOnClickListener(R.id.report_check);
                // Hides the divider under the last row only; for example, with 4 reasons, position
                // 3 hides it.
                if (helper.getLayoutPosition() == getItemCount() - 1) {
                    helper.getView(R.id.discover_line).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.discover_line).setVisibility(View.VISIBLE);
                }
            }
        };
        reportAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing the previous choice first means that clicking the already checked box
                // leaves nothing selected.
                if (!TextUtils.isEmpty(selectedReport)) {
                    selectedCheckBox.setChecked(false);
                    selectedReport = "";
                }
                // By this point the click has already toggled the checkbox, so isChecked gives its
                // new state.
                if (((CheckBox)view).isChecked()) {
                    selectedCheckBox = (CheckBox) view;
                    selectedReport = (String) adapter.getItem(position);
                }
            }
        });
    }

    private void initRecyclerView() {
        reportRv.setLayoutManager(new LinearLayoutManager(this));
        reportRv.setAdapter(reportAdapter);
    }

    @Override public int getLayoutId() {
        return R.layout.activity_discover_report;
    }

    /**
     * Sends the nickname, the chosen reason, the fixed type value 2 and commentId; success closes
     * the screen, while failure keeps it open for another try.
     */
    private void submitReport() {
        apiFactory.create(FeedbackApi.class)
                .submitFeedback(token, ((MyApplication)getApplication()).getAccount().getNickname(), selectedReport, 2, commentId)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseEntity>() {
            @Override public void onNext(BaseEntity feedbackEntity) {
                handleResult(feedbackEntity);
            }

            @Override public void onError(Throwable t) {
                submitting = false;
                t.printStackTrace();
                Toast.makeText(DiscoverReportActivity.this, "服务器开小差了~", Toast.LENGTH_LONG).show();
            }

            @Override public void onComplete() {
                submitting = false;
            }

            public void handleResult(BaseEntity baseEntity) {
                if (baseEntity.getCode() == 0) {
                    Toast.makeText(DiscoverReportActivity.this, "您的举报租师兄已经收到", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The server's message is shown, and the screen stays open so the user can
                    // resubmit once submitting is cleared.
                    Toast.makeText(DiscoverReportActivity.this, baseEntity.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override public void onSubscribe(Subscription s) {
                // Requests every item up front, so the single response is delivered as soon as it
                // arrives.
                s.request(Long.MAX_VALUE);
            }
        });
    }

    @OnClick(R.id.deal_btn) public void onClick() {
        // Drops taps while a request is pending, so only one report is sent at a time.
        if (submitting) return;
        if (TextUtils.isEmpty(selectedReport)) Toast.makeText(this, "请选择举报的内容", Toast.LENGTH_LONG).show();
        else {
            submitting = true;
            submitReport();
        }
    }

}
