/*
 * Fills HomeContainerFragment's tab and pager fields from the inflated layout and sets them back
 * to null in unbind, acting as the Unbinder that ButterKnife.bind returns for that fragment. The
 * constructor throws if either id is missing or the view has the wrong type. A second unbind
 * throws, so the fragment must call it only once.
 */
package com.garvatix.zuzuxia365.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class HomeContainerFragment_ViewBinding implements Unbinder {
    private HomeContainerFragment target;

    @UiThread
    public HomeContainerFragment_ViewBinding(HomeContainerFragment target, View source) {
        this.target = target;

        target.commonTab = Utils.findRequiredViewAsType(source, R.id.common_tab, "field 'commonTab'", TabLayout.class);
        target.containerVp = Utils.findRequiredViewAsType(source, R.id.container_vp, "field 'containerVp'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeContainerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.commonTab = null;
        target.containerVp = null;
    }
}
