/*
 * Base for swipe-back screens. onCreate builds a helper and a Glide image config that shows a
 * placeholder image on loading, empty and error. It takes the shared image loader and API provider
 * from the application, then inflates the subclass layout and binds views through ButterKnife. If
 * the layout has a back_press view, tapping it finishes the screen. One CompositeDisposable is
 * reachable under two field names so subclasses can add subscriptions to it. onDestroy unbinds the
 * views, releases image work, clears that container and nulls the shared fields. A wifi prompt
 * dialog is built once and reused.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.util.ActivityHolder;
import com.garvatix.zuzuxia365.util.ServiceProvider;
import com.garvatix.zuzuxia365.widget.imageloader.glide.GlideImageConfig;
import com.garvatix.zuzuxia365.widget.imageloader.glide.GlideImageLoader;
import com.garvatix.zuzuxia365.widget.swipeback.SwipeBackActivity;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends SwipeBackActivity {
    /**
     * This binding is optional because a layout without a back_press view leaves the field null.
     */
    @Nullable
    @BindView(R.id.back_press)
    public View back_press;
    @Nullable
    @BindView(R.id.back)
    public SuperTextView back;
    @Nullable @BindView(R.id.common_title)
    TextView title;
    ActivityHolder helper;
    Unbinder unbinder;
    public GlideImageConfig.Builder imageOptions;
    public GlideImageLoader imageLoader;
    /**
     * Both names always point at the same provider object, set together in onCreate and cleared
     * together in onDestroy.
     */
    public ServiceProvider apiFactory, apiClient;

    /**
     * Subclasses supply the layout inflated in onCreate.
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new ActivityHolder(this);
        imageOptions = GlideImageConfig.builder()
                .setLoadStrategy(GlideImageConfig.STRATEGY_DATA)
                .setErrorRes(R.mipmap.nodata)
                .setEmptyRes(R.mipmap.nodata)
                .setLoadingRes(R.mipmap.nodata)
                .setCrossFade(true);
        imageLoader = ((MyApplication) getApplication()).getImageLoader();
        apiClient = apiFactory = ((MyApplication) getApplication()).getAppHelper();


        // setContentView must come before bind, otherwise the view lookups would find nothing.
        setContentView(getLayoutId());
        // ButterKnife picks the generated binding for the runtime subclass, for example
        // BindMobileActivity_ViewBinding. That binding's constructor first runs the base binding,
        // so the title-bar fields are filled here as well.
        unbinder = ButterKnife.bind(this);
        if (back_press != null) {
            back_press.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Both fields hold one instance. A subscription added through either name is disposed by
        // the single clear in onDestroy.
        compositeDisposable = disposables = new CompositeDisposable();
    }

    /**
     * Created lazily by showWifiDialog and kept for later calls.
     */
    AlertDialog dialog;

    @Override
    protected void onDestroy() {
        if (helper != null) {
            helper = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (imageLoader != null) {
            // Releases the loader's work for this activity, using a config built from the current
            // options with no target view. imageOptions must still be set here, which is why it is
            // nulled only after this block.
            imageLoader.release(this, imageOptions.imageView(null).build());
            imageLoader = null;
        }

        if (imageOptions != null) {
            imageOptions = null;
        }
        if (apiFactory != null) {
            apiFactory = apiClient = null;
        }
        if(back!=null){
            back.setLeftImageViewClickListener(null);
        }
        if (disposables != null) {
            // clear disposes every subscription added so far, which stops callbacks into the
            // destroyed screen. The container is then dropped.
            disposables.clear();
            disposables = compositeDisposable = null;
        }
        super.onDestroy();
    }

    public CompositeDisposable disposables, compositeDisposable;

    /**
     * Shows or hides the title bar's back views; a layout without them is left as it is.
     */
    public void setBackVisible(boolean visible) {
        if (back_press != null) {
            back_press.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (back != null) {
            back.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A builder is made on every call, but the dialog is built only on the first one. Later calls
     * just show the cached dialog again.
     */
    public void showWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (dialog == null) {
            dialog = builder.setTitle("wifi设置").setMessage("当前无网络").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //跳转到设置页面
                    Intent intent = null;

                    // From API level 11 on, the public wifi settings action is used. Older
                    // releases get an intent that names a settings component directly.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    } else {
                        intent = new Intent();
                        intent.setClassName("com.android.settings",
                                "android.settings.WIFI_SETTINGS");
                    }
                    startActivity(intent);
                }
            }).setNegativeButton("知道了", null).create();
        }
        dialog.show();
    }
}
