/*
 * Looks up MyCouponActivity's tab strip and pager by id, after the base class has done its own
 * binding. unbind nulls both fields before calling the base unbind. target is cleared first, so a
 * second unbind throws IllegalStateException. Each lookup throws if the layout lacks the id or the
 * view has a different type.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class MyCouponActivity_ViewBinding extends BaseActivity_ViewBinding {
    private MyCouponActivity target;

    @UiThread
    public MyCouponActivity_ViewBinding(MyCouponActivity target, View source) {
        super(target, source);

        this.target = target;

        target.couponTabs = Utils.findRequiredViewAsType(source, R.id.coupon_tabs, "field 'couponTabs'", TabLayout.class);
        target.couponViewpager = Utils.findRequiredViewAsType(source, R.id.coupon_viewpager, "field 'couponViewpager'", RecyclerViewPager.class);
    }

    @Override
    public void unbind() {
        MyCouponActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.couponTabs = null;
        target.couponViewpager = null;

        super.unbind();
    }
}
