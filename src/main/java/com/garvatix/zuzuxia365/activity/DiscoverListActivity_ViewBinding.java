/*
 * Binds DiscoverListActivity's views from the inflated layout. The constructor looks up the two
 * header TextViews, the RecyclerView and the publish button, and routes the button's clicks to
 * onViewClicked through ButterKnife's debouncing listener. unbind clears all of these and can run
 * only once.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class DiscoverListActivity_ViewBinding extends BaseActivity_ViewBinding {
    private DiscoverListActivity target;

    /**
     * Kept in a field so unbind can detach the click listener it set.
     */
    private View fabuView;

    @UiThread public DiscoverListActivity_ViewBinding(final DiscoverListActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing from the layout, and the description string
        // names the field in that error.
        target.yifa = Utils.findRequiredViewAsType(source, R.id.yifa, "field 'yifa'", TextView.class);
        target.beizan = Utils.findRequiredViewAsType(source, R.id.beizan, "field 'beizan'", TextView.class);
        target.discoverRv = Utils.findRequiredViewAsType(source, R.id.discover_rv, "field 'discoverRv'", RecyclerView.class);
        fabuView = Utils.findRequiredView(source, R.id.fabu, "method 'onViewClicked'");
        fabuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override public void unbind() {
        DiscoverListActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.yifa = null;
        target.beizan = null;
        target.discoverRv = null;

        fabuView.setOnClickListener(null);
        fabuView = null;

        // The parent binding's views are released after this class's own fields.
        super.unbind();
    }
}
