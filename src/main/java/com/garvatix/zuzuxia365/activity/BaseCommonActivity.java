/*
 * Base for AppCompat screens that keep an API client tied to the current account. onCreate sets up
 * a placeholder image config, the image loader and the client, then inflates and binds the
 * subclass layout. If present, the back image is wired to finish and the swipe-refresh view to
 * loadData. It registers with the default EventBus last. When an AccountWrapper event arrives, it
 * is delivered on the main thread: the client is rebuilt and the onAccountChanged hook is called.
 * onDestroy unbinds, removes listeners and unregisters.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.entity.AccountEntity;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.event.AccountWrapper;
import com.garvatix.zuzuxia365.util.ActivityHolder;
import com.garvatix.zuzuxia365.util.ApiClient;
import com.garvatix.zuzuxia365.widget.imageloader.glide.GlideImageConfig;
import com.garvatix.zuzuxia365.widget.imageloader.glide.GlideImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseCommonActivity<T extends BaseEntity> extends AppCompatActivity  {
    @Nullable
    @BindView(R.id.back)
    public SuperTextView back;
    Unbinder unbinder;
    /**
     * Set true by the pull-to-refresh listener just before loadData is called; this class never
     * sets it back to false.
     */
    public boolean refreshing;
    ActivityHolder helper;
    public ApiClient userSession;
    public GlideImageConfig.Builder imageOptions;
    public GlideImageLoader imageLoader;
    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new ActivityHolder(this);
        imageOptions = GlideImageConfig.builder()
                .setLoadStrategy(GlideImageConfig.STRATEGY_DATA)
                .setErrorRes(R.drawable.weibosdk_empty_failed)
                .setEmptyRes(R.drawable.weibosdk_empty_failed)
                .setLoadingRes(R.drawable.weibosdk_empty_failed);
        imageLoader =  ((MyApplication)getApplication()).getImageLoader();
        // Taken from the application once here. onLoginEvent swaps it for a freshly created
        // client.
        userSession =  ((MyApplication)getApplication()).getApiClient();
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        if (back != null) {
            back.setLeftImageViewClickListener(new SuperTextView.OnLeftImageViewClickListener() {
                @Override
                public void onClickListener(ImageView imageView) {
                    finish();
                }
            });
        }
        // The swiperefreshlayout field is declared further down but is already filled by the bind
        // call above. The null check covers layouts without that view.
        if (swiperefreshlayout != null) {
            swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshing = true;
                    loadData();
                }
            });
        }
        // Registering last means events reach onLoginEvent only after the views are bound.
        // EventBus accepts the registration because this class declares a @Subscribe method, which
        // every subclass inherits.
        EventBus.getDefault().register(this);
    }
    @Nullable
    @BindView(R.id.swiperefreshlayout)
    public SwipeRefreshLayout swiperefreshlayout;
    @Override
    protected void onDestroy() {
        if (helper != null) {
            helper = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (imageOptions != null) {
            imageOptions = null;
        }
        if (imageLoader != null) {
            imageLoader = null;
        }
        if (userSession != null) {
            userSession = null;
        }
        if(back!=null){
            back.setLeftImageViewClickListener(null);
        }
        if(swiperefreshlayout!=null){
            swiperefreshlayout.setOnRefreshListener(null);
        }
        // Without unregistering, the bus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * MAIN mode delivers the event on the main thread whatever thread posted it. A post from
     * BindMobileActivity after a successful login arrives here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(AccountWrapper wrapper) {
        // A new client is created so that later requests use the new account rather than the
        // client taken in onCreate.
        userSession = ((MyApplication)getApplication()).createApiClient();
        onAccountChanged(wrapper.account);
    }

    /**
     * No-op hook, called after the client has already been replaced.
     */
    public void onAccountChanged(AccountEntity.Account account){
    }

    /**
     * No-op hook, called by the pull-to-refresh listener.
     */
    public void loadData(){ }
}
