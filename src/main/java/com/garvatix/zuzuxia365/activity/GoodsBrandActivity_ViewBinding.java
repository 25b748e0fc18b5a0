/*
 * Connects GoodsBrandActivity's views after the base bindings. It looks up the list, the side bar,
 * the tips view and the brand layout in source, stores them in the activity, and routes clicks on
 * chongzhi and baocunshaixuan to onViewClicked. unbind reverses this once, clearing the fields and
 * the listeners before the base unbind; a second call throws.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;

public class GoodsBrandActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GoodsBrandActivity target;

  /**
   * The button views are held so that unbind can detach their click listeners.
   */
  private View viewChongzhi;

  private View viewBaocunshaixuan;

  @UiThread
  public GoodsBrandActivity_ViewBinding(final GoodsBrandActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.brandRv = Utils.findRequiredViewAsType(source, R.id.brand_rv, "field 'brandRv'", RecyclerView.class);
    target.quickSideBarTipsView = Utils.findRequiredViewAsType(source, R.id.quickSideBarTipsView, "field 'quickSideBarTipsView'", QuickSideBarTipsView.class);
    target.quickSideBarView = Utils.findRequiredViewAsType(source, R.id.quickSideBarView, "field 'quickSideBarView'", QuickSideBarView.class);
    target.brandLayout = Utils.findRequiredViewAsType(source, R.id.brand_layout, "field 'brandLayout'", LinearLayout.class);
    // Both buttons share onViewClicked, which tells them apart by view id;
    // DebouncingOnClickListener filters out rapid repeat clicks.
    view = Utils.findRequiredView(source, R.id.chongzhi, "method 'onViewClicked'");
    viewChongzhi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.baocunshaixuan, "method 'onViewClicked'");
    viewBaocunshaixuan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GoodsBrandActivity target = this.target;
    // Nulling target first makes any later unbind fail instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brandRv = null;
    target.quickSideBarTipsView = null;
    target.quickSideBarView = null;
    target.brandLayout = null;

    // Removing the listeners stops a late click from reaching the unbound activity.
    viewChongzhi.setOnClickListener(null);
    viewChongzhi = null;
    viewBaocunshaixuan.setOnClickListener(null);
    viewBaocunshaixuan = null;

    super.unbind();
  }
}
