/*
 * Assigns the WebView found by id to the protocol screen's field on construction. unbind sets it
 * back to null and throws if called a second time.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class ProtocolActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ProtocolActivity target;

  @UiThread
  public ProtocolActivity_ViewBinding(ProtocolActivity target, View source) {
    super(target, source);

    this.target = target;

    target.protocol = Utils.findRequiredViewAsType(source, R.id.protocol, "field 'protocol'", WebView.class);
  }

  @Override
  public void unbind() {
    ProtocolActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.protocol = null;

    super.unbind();
  }
}
