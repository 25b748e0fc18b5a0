/*
 * Runs the app's main four-tab screen. A FragmentTabHost swaps each tab's fragment into the
 * realtabcontent frame, and each tab is tagged by its title string. On creation it builds the
 * tabs, hides the back control and prepares a coupon dialog, then fetches app settings from the
 * server. The reply either offers an upgrade when the server's version number is higher than the
 * installed one or, for a user with no token, shows the coupon dialog at most once per 24 hours.
 * Back on the second tab goes to that tab's fragment, and anywhere else it opens the launcher.
 */
package com.garvatix.zuzuxia365.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.AppInitApi;
import com.garvatix.zuzuxia365.entity.DefaultSettingEntity;
import com.garvatix.zuzuxia365.fragment.FavorFragment;
import com.garvatix.zuzuxia365.fragment.GoodsFragment;
import com.garvatix.zuzuxia365.fragment.HomeContainerFragment;
import com.garvatix.zuzuxia365.fragment.MineFragment;
import com.garvatix.zuzuxia365.util.AppUtils;
import com.garvatix.zuzuxia365.util.PrefsUtil;
import com.garvatix.zuzuxia365.util.UpgradeDialogHelper;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

public class MainActivity extends BaseActivity {

    @BindView(R.id.realtabcontent)
    FrameLayout realtabcontent;
    @BindView(android.R.id.tabcontent)
    FrameLayout tabcontent;
    @BindView(android.R.id.tabhost)
    FragmentTabHost tabhost;

    /**
     * These three arrays are parallel by index, so entry i of each makes up tab i. They must keep
     * the same order and length, because setupTabs loops over the length of fragmentClasses and
     * indexes the other two.
     */
    private Class<?>[] fragmentClasses = {HomeContainerFragment.class, GoodsFragment.class, FavorFragment.class, MineFragment.class};
    private int[] tabIcons = {R.drawable.tab_home_btn, R.drawable.tab_watch_btn, R.drawable.tab_collect_btn, R.drawable.tab_mine_btn};
    /**
     * The titles double as tab tags and fragment tags, and onBackPressed uses tabTitles[1] to find
     * the second tab and its fragment.
     */
    private String[] tabTitles = {"首页", "选表", "装备单", "我"};
    /**
     * Built once in onCreate and shown only from the settings response handler.
     */
    private DialogPlus couponDialog;

    /**
     * setupTabs must run before anything uses tabhost. initCouponDialog must run before
     * checkAppSetting because the response handler may call couponDialog.show().
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTabs();
        setBackVisible(false);
        initCouponDialog();
        checkAppSetting();
    }

    private void initCouponDialog() {
        couponDialog = DialogPlus.newDialog(this).setContentHolder(new ViewHolder(R.layout.dialog_coupon)).setCancelable(true).setGravity(Gravity.CENTER).setContentBackgroundResource(android.R.color.transparent).setOnClickListener(
                new OnClickListener() {
                    // Both buttons dismiss the dialog. Only the get button also saves the
                    // coupon_get flag and opens LoginActivity.
                    @Override public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.coupon_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.coupon_get:
                                PrefsUtil.put(MainActivity.this, "coupon_get", true);
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
    }

    private void setupTabs() {
        // setup must come before any addTab. Fragments go into the realtabcontent frame, not the
        // host's own tabcontent frame.
        tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0, length = fragmentClasses.length; i < length; i++) {
            // For example, i = 1 gives a tab tagged tabTitles[1] with icon tab_watch_btn and
            // fragment GoodsFragment.
            TabHost.TabSpec tabSpec = tabhost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
            tabhost.addTab(tabSpec, fragmentClasses[i], null);
        }
        tabhost.getTabWidget().setDividerDrawable(null);
    }

    @SuppressLint("InflateParams") private View createTabView(int index) {
        // Inflated with no parent, so the tab widget decides the indicator's layout params.
        LinearLayout tabView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_main_item, null);
        ((ImageView) tabView.findViewById(R.id.image_view)).setImageResource(tabIcons[index]);
        ((TextView) tabView.findViewById(R.id.tab_text)).setText(tabTitles[index]);
        return tabView;
    }

    public void setCurrentTab(int index) {
        tabhost.setCurrentTab(index);
    }

    @Override public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * super.onBackPressed is never called, so back never finishes this activity.
     */
    @Override public void onBackPressed() {
        // If the second tab's fragment is missing or is not a GoodsFragment, the press does
        // nothing.
        if (tabhost.getCurrentTabTag().equals(tabTitles[1])) {
            if (getSupportFragmentManager().findFragmentByTag(tabTitles[1]) instanceof GoodsFragment) {
                ((GoodsFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[1])).handleBack();
            }
        } else {
            goToHome();
        }
    }

    /**
     * Opens the launcher via ACTION_MAIN with CATEGORY_HOME, which moves the app to the background
     * instead of closing this activity.
     */
    public void goToHome() {
        //回到home界面
        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    public void checkAppSetting() {
        // The request runs on a new thread and its result is delivered on the main thread, because
        // the handler shows dialogs. The subscriber is added to disposables.
        disposables.add(apiClient.create(AppInitApi.class).getAppInit().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                new ResourceSubscriber<DefaultSettingEntity>() {
                    @Override public void onNext(DefaultSettingEntity entity) {
                        handleSetting(entity);
                    }

                    public void handleSetting(DefaultSettingEntity entity) {
                        // A nonzero code leaves settings unset and shows nothing.
                        if (entity.getCode() == 0) {
                            ((MyApplication) getApplication()).setDefaultSetting(entity.getData());
                            // The server's versionNo string is parsed as an int and compared with
                            // the installed version code. For example, server "12" against
                            // installed 11 opens the upgrade dialog with the package URL, version
                            // name and force flag. The coupon check runs only when no upgrade is
                            // offered.
                            if (Integer.valueOf(entity.getData().getAndroid().getVersionNo()) > AppUtils.getVersionCode(MainActivity.this)) {
                                new UpgradeDialogHelper(MainActivity.this, entity.getData().getAndroid().getPackageUrl(), null,
                                        entity.getData().getAndroid().getVersionName(), entity.getData().getAndroid().isForce()).showUpgradeDialog();
                            } else if (TextUtils.isEmpty(((MyApplication) getApplication()).getToken())
                                    && System.currentTimeMillis() - PrefsUtil.getLong(MainActivity.this, "coupon_display_time") > 24 * 60 * 60 * 1000) {
                                // The time is saved before showing, so the 24-hour window
                                // (86,400,000 ms) counts from this display. A dialog shown at time
                                // T can next appear only after T + 86,400,000.
                                PrefsUtil.put(MainActivity.this, "coupon_display_time", System.currentTimeMillis());
                                couponDialog.show();
                            }
                        }
                    }

                    // A failed request shows neither an upgrade nor a coupon prompt.
                    @Override public void onError(Throwable t) {

                    }

                    @Override public void onComplete() {

                    }
                }));
    }
}
