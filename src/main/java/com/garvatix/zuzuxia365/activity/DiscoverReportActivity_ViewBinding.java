/*
 * Binds DiscoverReportActivity's report RecyclerView and wires the deal button to its onClick
 * through ButterKnife's debouncing listener, which ignores taps that come too close together.
 * unbind releases both references and throws if it is called twice.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class DiscoverReportActivity_ViewBinding extends BaseActivity_ViewBinding {
    private DiscoverReportActivity target;

    private View dealBtnView;

    @UiThread public DiscoverReportActivity_ViewBinding(final DiscoverReportActivity target, View source) {
        super(target, source);

        this.target = target;

        target.reportRv = Utils.findRequiredViewAsType(source, R.id.report_rv, "field 'reportRv'", RecyclerView.class);
        // The description names the handler method in the error thrown when the button is missing
        // from the layout.
        dealBtnView = Utils.findRequiredView(source, R.id.deal_btn, "method 'onClick'");
        dealBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onClick();
            }
        });
    }

    @Override public void unbind() {
        DiscoverReportActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.reportRv = null;

        // The listener is removed so the button no longer calls back into the released activity.
        dealBtnView.setOnClickListener(null);
        dealBtnView = null;

        super.unbind();
    }
}
