/*
 * Binds crowd_rv into GoodsCrowdActivity after the base bindings, and sends clicks on chongzhi and
 * baocunshaixuan to its onViewClicked through debouncing listeners. unbind clears the field and
 * both listeners once; calling it again throws.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class GoodsCrowdActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GoodsCrowdActivity target;

  private View viewChongzhi;

  private View viewBaocunshaixuan;

  @UiThread
  public GoodsCrowdActivity_ViewBinding(final GoodsCrowdActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.crowdRv = Utils.findRequiredViewAsType(source, R.id.crowd_rv, "field 'crowdRv'", RecyclerView.class);
    // The button views are kept in fields so that unbind can remove their listeners.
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
    GoodsCrowdActivity target = this.target;
    // Clearing target first marks the binding as spent, so any later unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.crowdRv = null;

    // Removing the listeners stops a late click from reaching the unbound activity.
    viewChongzhi.setOnClickListener(null);
    viewChongzhi = null;
    viewBaocunshaixuan.setOnClickListener(null);
    viewBaocunshaixuan = null;

    super.unbind();
  }
}
