package com.garvatix.zuzuxia365.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.config.ApiConfig;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 我的订单-物流Activity
 */
public class MyOrderWuliuActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.wuliu_back)
    ImageView wuliuBack;
    @BindView(R.id.wuliu_tabs)
    TabLayout wuliuTabs;
    @BindView(R.id.wuliu_viewpager)
    ViewPager wuliuViewpager;
    @BindView(R.id.wuliu_progressbar)
    ProgressBar wuliuProgressbar;

    /**
     * Read from the "orderSn" intent extra in setupWebViews; if the extra is absent, String.format
     * writes the text "null" into the URL.
     */
    String orderSn;
    String token;
    /**
     * Template where %1$s takes the token and %2$s the order number; setupWebViews overwrites it
     * with the filled URL, so token "abc" and order "123" give
     * ...express/get?token=abc&type=1&order_sn=123.
     */
    String awbUrl = ApiConfig.getBaseUrl() + "express/get?token=%1$s&type=1&order_sn=%2$s";
    String returnUrl = ApiConfig.getBaseUrl() + "express/get?token=%1$s&type=2&order_sn=%2$s";
    ArrayList<String> tabTitles;
    WebView awbWebView;
    WebView returnWebView;

    /**
     * Shared by both alert handlers and the permission callbacks: it keeps the last number a page
     * asked for, so dialing after the permission result reaches that number.
     */
    String phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the adapter reads tabTitles and both WebViews, and setupWithViewPager
        // needs the adapter already set to build tabs from getPageTitle.
        setupWebViews();
        setupViewPager();
        setupTabs();
    }

    /**
     * Without the permission it only starts the request with request code 0 and returns; the call
     * then happens in onPermissionsGranted.
     */
    private void dialPhone() {
        String[] perms = {Manifest.permission.CALL_PHONE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "请开启APP打电话功能", 0, perms);
        } else {
            //有权限，直接拨打电话
            try {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //同意了权限
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A plain denial does nothing; only a permanent denial offers the system settings screen,
        // since the request dialog can no longer appear.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("此功能需要开通话权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("去设置")
                    .setNegativeButton("不用")
                    .build()
                    .show();
        }
    }

    private void setupWebViews() {
        // List position is page position: index 0 is the outgoing page and index 1 the return
        // page, matching the adapter's position checks.
        tabTitles = new ArrayList<>();
        tabTitles.add("收件物流");
        tabTitles.add("返程物流");
        orderSn = getIntent().getStringExtra("orderSn");
        token = ((MyApplication) getApplication()).getToken();
        awbUrl = String.format(awbUrl, token, orderSn);
        returnUrl = String.format(returnUrl, token, orderSn);

        // Inflated with no parent so the outgoing WebView can later be added to the ViewPager by
        // the adapter; the return WebView is created in code instead.
        View freightView = getLayoutInflater().inflate(R.layout.activity_my_order_wuliu_item, null, false);
        awbWebView = freightView.findViewById(R.id.wuliu_awb);

        android.webkit.WebSettings webSettings = awbWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        awbWebView.loadUrl(awbUrl);
        // Keeps link navigation inside this WebView rather than handing the URL to another app.
        awbWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return false;
            }
        });
        awbWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Only the outgoing page reports progress, so the shared bar reflects that page
                // alone: below 100 it is shown and updated, at 100 it is hidden.
                if (newProgress == 100) {
                    wuliuProgressbar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (View.GONE == wuliuProgressbar.getVisibility()) {
                        wuliuProgressbar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                    wuliuProgressbar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(webView, newProgress);
            }

            // The page asks for a phone call through an alert of the form js://express?mobile=...
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Uri uri = Uri.parse(message);
                if ("js".equals(uri.getScheme())) {
                    if ("express".equals(uri.getAuthority())) {
                        phone = uri.getQueryParameter("mobile");
                        if (!TextUtils.isEmpty(phone)) dialPhone();
                    }
                }
                // Returning true means the WebView shows no alert dialog of its own, for any
                // message; confirming the alert lets the page's script go on.
                result.confirm();
                return true;
            }
        });


        // Gets the same settings and alert handling as the outgoing page but no progress handler.
        returnWebView = new WebView(this);
        android.webkit.WebSettings returnWebSettings = returnWebView.getSettings();
        returnWebSettings.setJavaScriptEnabled(true);
        returnWebSettings.setUseWideViewPort(true);
        returnWebSettings.setLoadWithOverviewMode(true);
        returnWebSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        returnWebSettings.setDomStorageEnabled(true);
        returnWebView.loadUrl(returnUrl);
        returnWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return false;
            }
        });
        returnWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Uri uri = Uri.parse(message);
                if ("js".equals(uri.getScheme())) {
                    if ("express".equals(uri.getAuthority())) {
                        phone = uri.getQueryParameter("mobile");
                        if (!TextUtils.isEmpty(phone)) dialPhone();
                    }
                }
                result.confirm();
                return true;
            }
        });
    }

    private void setupTabs() {
        wuliuTabs.setupWithViewPager(wuliuViewpager);
    }

    private void setupViewPager() {
        // Serves two fixed, long-lived WebViews instead of creating a view for each position, so
        // page state survives swiping.
        wuliuViewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the WebView itself as the page key, so identity is the
                // match test.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same instance that instantiateItem added, leaving it free to be
                // added again when the page comes back.
                if (position == 0) container.removeView(awbWebView);
                else container.removeView(returnWebView);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object obj;
                // Position 0 is the outgoing page; any other position gets the return page.
                if (position == 0) {
                    obj = awbWebView;
                    container.addView(awbWebView);
                } else {
                    obj = returnWebView;
                    container.addView(returnWebView);
                }
                return obj;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order_wuliu;
    }

    @Override
    protected void onDestroy() {
        // The WebViews are removed from their parent first because a WebView still attached to the
        // view tree should not be destroyed.
        if (wuliuViewpager != null) {
            wuliuViewpager.clearOnPageChangeListeners();
        }
        if (awbWebView != null) {
            ViewParent parent = awbWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(awbWebView);
            }
            awbWebView.stopLoading();
            // Turning off JavaScript stops a page still running from raising more alerts, and so
            // more dial requests, during teardown.
            awbWebView.getSettings().setJavaScriptEnabled(false);
            awbWebView.clearHistory();
            awbWebView.removeAllViews();
            awbWebView.destroy();
        }
        if (returnWebView != null) {
            ViewParent parent = returnWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(returnWebView);
            }
            returnWebView.stopLoading();
            returnWebView.getSettings().setJavaScriptEnabled(false);
            returnWebView.clearHistory();
            returnWebView.removeAllViews();
            returnWebView.destroy();
        }
        // Called last so the WebViews are already released when the base class tears down.
        super.onDestroy();
    }

    @OnClick(R.id.wuliu_back)
    public void onViewClicked() {
        // The back icon just closes this screen.
        finish();
    }
}
