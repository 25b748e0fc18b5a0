/*
 * Handles JPush custom broadcasts: it keeps the first registration id it receives, and turns a
 * custom message whose extra field carries a JSON array into a PushListWrapper posted on the
 * default EventBus. Other actions are only logged.
 */
package com.garvatix.zuzuxia365.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garvatix.zuzuxia365.event.PushListWrapper;
import com.garvatix.zuzuxia365.entity.GoodsDetailEntity;
import com.garvatix.zuzuxia365.util.JsonUtils;
import com.garvatix.zuzuxia365.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 极光推送自定义接收器
 */

public class JiGuangPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with no action are ignored.
        if(intent!=null&&!TextUtils.isEmpty(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            Log.d("JiGuangPushReceiver", "自定义推送动作 onReceive=" + intent.getAction());
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                Log.d("JiGuangPushReceiver", "rid:" + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
                // Only the first non-empty id is stored; later registrations don't replace it.
                if (TextUtils.isEmpty(PrefsUtil.getString(context, "registration_id"))) {
                    String rid = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                    if (!TextUtils.isEmpty(rid)) {
                        PrefsUtil.put(context, "registration_id", rid);
                    }
                }
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d("JiGuangPushReceiver", "EXTRA_ALERT:" + bundle.getString("cn.jpush.android.ALERT"));
                Log.d("JiGuangPushReceiver", "EXTRA_ALERT_TYPE:" + bundle.getString("cn.jpush.android.ALERT_TYPE"));
                Log.d("JiGuangPushReceiver", "EXTRA_MESSAGE:" + bundle.getString("cn.jpush.android.MESSAGE"));
                Log.d("JiGuangPushReceiver", "EXTRA_TITLE:" + bundle.getString("cn.jpush.android.TITLE"));
                Log.d("JiGuangPushReceiver", "EXTRA_EXTRA:" + bundle.getString("cn.jpush.android.EXTRA"));

                if (!TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    // The list is cut from the first '[' to the last ']'. For an extra of
                    // {"list":[{"id":1}]}, start is 8 and end is 17, so substring(8, 18) gives
                    // [{"id":1}].
                    int start = bundle.getString("cn.jpush.android.EXTRA").indexOf("[");
                    int end = bundle.getString("cn.jpush.android.EXTRA").lastIndexOf("]");
                    // Both brackets must be found, and the '[' must not be the extra's first
                    // character.
                    if (start > 0 && end > 0) {
                        String realResult = bundle.getString("cn.jpush.android.EXTRA").substring(start, end + 1);
                        Log.d("JiGuangPushReceiver", "realResult:" + realResult);
                        PushListWrapper wrapper = new PushListWrapper(JsonUtils.fromJsonList(realResult, GoodsDetailEntity.GoodsDetail.PushListBean.class));
                        // Delivered to any subscriber then registered on the default bus.
                        EventBus.getDefault().post(wrapper);
                    }
                }
            }
        }
    }
}
