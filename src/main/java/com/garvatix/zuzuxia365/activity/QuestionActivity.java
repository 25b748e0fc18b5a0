/*
 * Shows one of three web pages, chosen by the int extra "typeUrl": 1, 2 or any other value. The
 * title bar text is set to match the page. The page loads in a WebView with JavaScript on, and a
 * progress bar follows each load. Back moves through the WebView's history before the screen
 * closes, and on destroy the WebView is detached and torn down.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.R;

public class QuestionActivity extends BaseActivity {
    @BindView(R.id.web_content)
    WebView wv;
    @BindView(R.id.wuliu_progressbar)
    ProgressBar wuliuProgressbar;
    /**
     * Set by initUrlByType before it is loaded.
     */
    String url;
    int urlType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadUrl, which reads the url it sets.
        initUrlByType();
        if (back != null)
            back.setLeftImageViewClickListener(new SuperTextView.OnLeftImageViewClickListener() {
                @Override
                public void onClickListener(ImageView iv) {
                    onBackPressed();
                }
            });
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.loadUrl(url);
        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return false;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides when a load reaches 100. It reappears when a later navigation
                // reports less than 100.
                if (newProgress == 100) {
                    wuliuProgressbar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == wuliuProgressbar.getVisibility()) {
                        wuliuProgressbar.setVisibility(View.VISIBLE);
                    }
                    wuliuProgressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }


    @Override
    protected void onDestroy() {
        if (wv != null) {
            final ViewParent parent = wv.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(wv);
            wv.stopLoading();
            wv.getSettings().setJavaScriptEnabled(false);
            wv.clearHistory();
            wv.removeAllViews();
            wv.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages visited in the WebView and finishes the screen only when no
        // history is left.
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question;
    }


    private void initUrlByType() {
        // Defaults to 1 when the extra is absent, so a plain launch shows the first page.
        urlType = getIntent().getIntExtra("typeUrl", 1);
        if (urlType == 1) {
            url = "http://www.rentalshop.example/h5/mine/problem.html";
            back.setCenterString(getString(R.string.changjianwenti));
        } else if (urlType == 2) {
            url = "http://www.rentalshop.example/h5/mine/blurb.html";
            back.setCenterString(getString(R.string.zuzuxiajianjie));
        } else {
            url = "http://www.rentalshop.example/h5/mine/protect.html";
            back.setCenterString(getString(R.string.yinsibaohu));
        }
    }
}
