/*
 * Binds HomeAppreciateFragment's views by id and sends clicks on three of them to the fragment's
 * onViewClicked, which gets the clicked view so it can tell them apart. The constructor keeps its
 * own references to the clickable views so unbind can still detach their listeners after it has
 * cleared the fragment's fields. Each lookup throws if the id is missing from the layout or the
 * view has the wrong type.
 */
package com.garvatix.zuzuxia365.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.LayoutLoad;

public class HomeAppreciateFragment_ViewBinding implements Unbinder {
    private HomeAppreciateFragment target;

    /**
     * These are kept only so unbind can remove the click listeners, because the fragment's
     * matching fields are nulled before that step.
     */
    private View homeAppreciationView;
    private View homeDiscoverView;
    private View discoverView;

    @UiThread
    public HomeAppreciateFragment_ViewBinding(final HomeAppreciateFragment target, View source) {
        this.target = target;

        target.layoutLoad = Utils.findRequiredViewAsType(source, R.id.layout_load, "field 'layoutLoad'", LayoutLoad.class);
        View view;
        view = Utils.findRequiredView(source, R.id.home_appreciation, "field 'homeAppreciation' and method 'onViewClicked'");
        target.homeAppreciation = Utils.castView(view, R.id.home_appreciation, "field 'homeAppreciation'", TextView.class);
        homeAppreciationView = view;
        // DebouncingOnClickListener drops any click that comes before its pending re-enable runs
        // on the main thread, so a fast double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_discover, "field 'homeDiscover' and method 'onViewClicked'");
        target.homeDiscover = Utils.castView(view, R.id.home_discover, "field 'homeDiscover'", TextView.class);
        homeDiscoverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.homeRv = Utils.findRequiredViewAsType(source, R.id.home_rv, "field 'homeRv'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.discover, "field 'discover' and method 'onViewClicked'");
        target.discover = Utils.castView(view, R.id.discover, "field 'discover'", ImageView.class);
        discoverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeAppreciateFragment target = this.target;
        // A second unbind fails here because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutLoad = null;
        target.homeAppreciation = null;
        target.homeDiscover = null;
        target.homeRv = null;
        target.discover = null;

        // Removing each listener drops its captured reference to the fragment.
        homeAppreciationView.setOnClickListener(null);
        homeAppreciationView = null;
        homeDiscoverView.setOnClickListener(null);
        homeDiscoverView = null;
        discoverView.setOnClickListener(null);
        discoverView = null;
    }
}
