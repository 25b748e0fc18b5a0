/*
 * Looks up MyOrderActivity's tab strip, pager and LayoutLoad view by id, after the base class has
 * done its own binding. unbind nulls all three fields and then calls the base unbind. target is
 * cleared first, so calling unbind twice throws IllegalStateException. Each lookup throws if the
 * layout lacks the id or the view has the wrong type.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.LayoutLoad;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class MyOrderActivity_ViewBinding extends BaseActivity_ViewBinding {
    private MyOrderActivity target;

    @UiThread
    public MyOrderActivity_ViewBinding(MyOrderActivity target, View source) {
        super(target, source);

        this.target = target;

        // The field names here differ from the ids, so the tabs field is read from order_tabs and
        // the viewpager field from order_viewpager.
        target.tabs = Utils.findRequiredViewAsType(source, R.id.order_tabs, "field 'tabs'", TabLayout.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.order_viewpager, "field 'viewpager'", RecyclerViewPager.class);
        target.layoutLoad = Utils.findRequiredViewAsType(source, R.id.layout_load, "field 'layoutLoad'", LayoutLoad.class);
    }

    @Override
    public void unbind() {
        MyOrderActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabs = null;
        target.viewpager = null;
        target.layoutLoad = null;

        super.unbind();
    }
}
