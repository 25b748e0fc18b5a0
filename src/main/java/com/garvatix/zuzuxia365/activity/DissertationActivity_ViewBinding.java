/*
 * Binds the goods grid, the LinearLayout holding the web content and the WebView of
 * DissertationActivity from the inflated layout, throwing if any of them is missing. It wires no
 * click handlers, and unbind nulls the three fields and throws if called twice.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class DissertationActivity_ViewBinding extends BaseActivity_ViewBinding {
    private DissertationActivity target;

    @UiThread public DissertationActivity_ViewBinding(DissertationActivity target, View source) {
        super(target, source);

        this.target = target;

        target.rvZhuanti = Utils.findRequiredViewAsType(source, R.id.rv_zhuanti, "field 'rvZhuanti'", RecyclerView.class);
        target.webContent = Utils.findRequiredViewAsType(source, R.id.web_content, "field 'webContent'", LinearLayout.class);
        // The WebView's layout id is aw, even though the field is named wv.
        target.wv = Utils.findRequiredViewAsType(source, R.id.aw, "field 'wv'", WebView.class);
    }

    @Override public void unbind() {
        DissertationActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.rvZhuanti = null;
        target.webContent = null;
        target.wv = null;

        super.unbind();
    }
}
