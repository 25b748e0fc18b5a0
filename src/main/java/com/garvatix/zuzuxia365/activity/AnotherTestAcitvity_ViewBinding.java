/*
 * Finds AnotherTestAcitvity's pager and indicator in the inflated layout and clears them on
 * unbind. Unlike AdviceActivity's binding, it has no parent binding to chain to.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class AnotherTestAcitvity_ViewBinding implements Unbinder {
    private AnotherTestAcitvity target;

    @UiThread
    public AnotherTestAcitvity_ViewBinding(AnotherTestAcitvity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type.
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", RecyclerViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // @CallSuper requires any subclass that overrides unbind to call this one. The target is
        // copied and then nulled, so a second unbind throws instead of clearing twice.
        AnotherTestAcitvity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewpager = null;
        target.indicator = null;
    }
}
