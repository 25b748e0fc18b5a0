/*
 * Fills BrandActivity's three bound view fields from the source view, failing through
 * Utils.findRequiredViewAsType if a view is missing or of the wrong type, and on unbind nulls them
 * before the base class clears its own bindings.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;

public class BrandActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BrandActivity target;

  @UiThread public BrandActivity_ViewBinding(BrandActivity target, View source) {
    super(target, source);

    this.target = target;

    target.brandRv = Utils.findRequiredViewAsType(source, R.id.brand_rv, "field 'brandRv'", RecyclerView.class);
    target.quickSideBarTipsView = Utils.findRequiredViewAsType(source, R.id.quickSideBarTipsView, "field 'quickSideBarTipsView'", QuickSideBarTipsView.class);
    target.quickSideBarView = Utils.findRequiredViewAsType(source, R.id.quickSideBarView, "field 'quickSideBarView'", QuickSideBarView.class);
  }

  @Override public void unbind() {
    BrandActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brandRv = null;
    target.quickSideBarTipsView = null;
    target.quickSideBarView = null;

    super.unbind();
  }
}
