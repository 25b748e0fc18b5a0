/*
 * Trial screen with a collapsing toolbar, a floating button that opens a centered payment dialog,
 * and a region lookup run on create. onCreate loads every level-1 region, then the children of
 * each, then the children of each of those, into three lists whose indexes line up:
 * cityList.get(i) belongs to provinceList.get(i), and districtList.get(i).get(j) belongs to
 * cityList.get(i).get(j). Tapping the pay button inside the dialog shows a snackbar raised above
 * the navigation bar by addSnackbarMargin.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.database.RegionDomain;
import com.garvatix.zuzuxia365.database.RegionDomainDao;
import com.garvatix.zuzuxia365.database.UpgradeHelperUtil;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.widget.dialog.TipDialogFragment;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity {
    private List<RegionDomain> provinceList;
    private List<List<RegionDomain>> cityList = new ArrayList<>();
    private List<List<List<RegionDomain>>> districtList = new ArrayList<>();
    RegionDomainDao regionDao;
    private Unbinder unbinder;

    private DialogPlus dialogPlus;
    TipDialogFragment regionDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_md_wetdig);
        // Binding happens after setContentView so the floating button exists; the returned
        // unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        // Built once here and shown each time the floating button is tapped; it can be dismissed
        // by tapping outside.
        dialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_content))
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final DialogPlus dialogPlus, View view) {
                        // Only the pay button reacts; other clicks inside the dialog content do
                        // nothing.
                        if (view.getId() == R.id.pay_btn) {
                            final Snackbar snackbar = Snackbar.make(view, "去支付好吗？", Snackbar.LENGTH_LONG);
                            addSnackbarMargin(snackbar, 0, 0);
                        }
                    }
                })
                .create();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("cheeseName");

        // These queries run inside onCreate: one for level 1, one more per province, and one more
        // per city.
        regionDao = UpgradeHelperUtil.getInstance(this).getDao(RegionDomainDao.class);
        provinceList = regionDao.queryBuilder().where(RegionDomainDao.Properties.Level.eq("1")).list();
        for (RegionDomain region : provinceList) {
            cityList.add(regionDao.queryBuilder().where(RegionDomainDao.Properties.Pid.eq(region.getId())).list());
        }
        for (List<RegionDomain> item : cityList) {
            List<List<RegionDomain>> temp = new ArrayList<>();
            for (RegionDomain region : item) {
                temp.add(regionDao.queryBuilder().where(RegionDomainDao.Properties.Pid.eq(region.getId())).list());
            }
            districtList.add(temp);
        }
        for (int i = 0; i < provinceList.size(); i++) {
            if (provinceList.get(i).getId().equals("440000")) {

            }
        }
        regionDialog = new TipDialogFragment();
        // A new TipDialogFragment is shown under the tag "tip" each time the activity is created.
        regionDialog.show(getSupportFragmentManager(), "tip");
    }

    @OnClick(R.id.fab)
    public void open(View view) {
        Logger.d("eeeeeeemmmmm");
        dialogPlus.show();
    }

    private void addSnackbarMargin(final Snackbar snackbar, int rightMargin, int bottomMargin) {
        // 5.0以上且有导航栏时，底部通知栏需要增加导航栏的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (DensityUtil.hasNavigationBar(this)) {
                // Looks up the system navigation bar dimension by name. getIdentifier returns 0
                // when it is absent, and bottomMargin then keeps the caller's value.
                int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    // Get the height of device's navigation bar
                    bottomMargin = getResources().getDimensionPixelSize(resourceId);
                }
            }
        }
        View view = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

        // Margins are added to the snackbar's existing ones rather than replacing them. Example: a
        // call with (0, 0) on a device with a 126 px navigation bar raises the bottom margin by
        // 126 and leaves the sides unchanged.
        params.setMargins(params.leftMargin + rightMargin,
                params.topMargin,
                params.rightMargin + rightMargin,
                params.bottomMargin + bottomMargin);

        view.setLayoutParams(params);
        // The snackbar is shown only after the new layout params are set, so it appears at the
        // adjusted position.
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        // Bindings are released before the activity finishes destroying.
        unbinder.unbind();
        super.onDestroy();
    }
}
