/*
 * Base for activities that take EventBus events: each registers with the default bus after
 * creation, so subclasses need at least one @Subscribe method.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public abstract class EventBusActivity extends BaseActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops event delivery before teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
