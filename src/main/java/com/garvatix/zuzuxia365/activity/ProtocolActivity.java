/*
 * Shows one fixed web page in a WebView that is loaded when the screen is created. On destroy the
 * WebView is detached from its parent, stopped, cleared and destroyed before the base class tears
 * down.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import butterknife.BindView;

import com.garvatix.zuzuxia365.R;

public class ProtocolActivity extends BaseActivity {
    @BindView(R.id.protocol)
    WebView protocol;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        protocol.loadUrl("http://www.rentalshop.example/h5/mine/365.html");
    }


    @Override
    protected void onDestroy() {
        if (protocol != null) {
            // Removes the view from its parent before destroy, then stops loading, turns off
            // JavaScript and clears history.
            final ViewParent parent = protocol.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(protocol);
            protocol.stopLoading();
            protocol.getSettings().setJavaScriptEnabled(false);
            protocol.clearHistory();
            protocol.removeAllViews();
            protocol.destroy();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol;
    }
}
