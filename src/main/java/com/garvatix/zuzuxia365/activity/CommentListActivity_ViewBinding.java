/*
 * Binds the required list view with id comment_rv to CommentListActivity.commentRv, after the base
 * class binds its own views, and clears it again on unbind. A second unbind throws
 * IllegalStateException because target is set to null the first time.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class CommentListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CommentListActivity target;

  @UiThread
  public CommentListActivity_ViewBinding(CommentListActivity target, View source) {
    super(target, source);

    this.target = target;

    // Fails at bind time if the layout has no view with this id or it is not a RecyclerView.
    target.commentRv = Utils.findRequiredViewAsType(source, R.id.comment_rv, "field 'commentRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CommentListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentRv = null;

    super.unbind();
  }
}
