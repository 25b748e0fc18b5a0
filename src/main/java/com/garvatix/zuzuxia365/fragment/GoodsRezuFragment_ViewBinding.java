/*
 * Fills GoodsRezuFragment's two bound view fields from the inflated layout and clears them again,
 * acting as the Unbinder that ButterKnife.bind returns for that fragment. The constructor throws
 * if either id is missing or the view has the wrong type. A second call to unbind throws because
 * target is already null.
 */
package com.garvatix.zuzuxia365.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.VerticalSwipeRefreshLayout;

public class GoodsRezuFragment_ViewBinding implements Unbinder {
    private GoodsRezuFragment target;

    @UiThread
    public GoodsRezuFragment_ViewBinding(GoodsRezuFragment target, View source) {
        this.target = target;

        target.srlGoods = Utils.findRequiredViewAsType(source, R.id.srl_goods, "field 'srlGoods'", VerticalSwipeRefreshLayout.class);
        target.rvpGoods = Utils.findRequiredViewAsType(source, R.id.rvp_goods, "field 'rvpGoods'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GoodsRezuFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.srlGoods = null;
        target.rvpGoods = null;
    }
}
