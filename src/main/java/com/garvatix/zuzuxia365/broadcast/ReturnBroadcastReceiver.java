/*
 * Hooks RongCloud push notifications: every arrived or clicked message is logged field by field.
 * Arrivals return false, so the library handles them as usual. A click on a push-service
 * notification opens the order list.
 */
package com.garvatix.zuzuxia365.broadcast;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvatix.zuzuxia365.activity.MyOrderActivity;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class ReturnBroadcastReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        // Logs every message field in one comma-separated line.
        Log.d("PushMessageReceiver", "onNotificationMessageArrived: " + message.getExtra() + "," +
                message.getObjectName() + ","
                + message.getPushContent() + ","
                + message.getPushData() + ","
                + message.getPushFlag() + ","
                + message.getPushId() + ","
                + message.getPushTitle() + ","
                + message.getSenderId() + ","
                + message.getSenderName() + ","
                + message.getTargetId() + ","
                + message.getTargetUserName());
        // Returned for every arrival.
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        Log.d("PushMessageReceiver", "onNotificationMessageClicked: " + message.getExtra() + "," +
                message.getObjectName() + ","
                + message.getPushContent() + ","
                + message.getPushData() + ","
                + message.getPushFlag() + ","
                + message.getPushId() + ","
                + message.getPushTitle() + ","
                + message.getSenderId() + ","
                + message.getSenderName() + ","
                + message.getTargetId() + ","
                + message.getTargetUserName());
        // Stays false unless the push-service branch below opens the order list.
        boolean flag = false;

        // Only PUSH_SERVICE clicks open MyOrderActivity on the rent orders (type 1) at index 3 and
        // return true. Other conversation types return false and are left to default handling.
        if (message.getConversationType().equals(RongPushClient.ConversationType.PUSH_SERVICE)) {
            Intent intent = new Intent(context, MyOrderActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("currentIndex", 3);
            // A receiver's context is no activity, so the order list starts in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            flag = true;
        }

        // True tells the library the click was handled here.
        return flag;
    }
}
