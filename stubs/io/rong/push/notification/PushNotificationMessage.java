/*
 * Stand-in for RongCloud's push message (io.rong.push.notification.PushNotificationMessage): the
 * fields of a pushed notification, carried in the broadcast that PushMessageReceiver reads.
 */
package io.rong.push.notification;

import java.io.Serializable;

import io.rong.push.RongPushClient;

/**
 * Serializable here, so it travels as a serializable extra; the library's class is Parcelable.
 */
public class PushNotificationMessage implements Serializable {

    private String extra;
    private String objectName;
    private String pushContent;
    private String pushData;
    private String pushFlag;
    private String pushId;
    private String pushTitle;
    private String senderId;
    private String senderName;
    private String targetId;
    private String targetUserName;
    private RongPushClient.ConversationType conversationType;

    /**
     * Only these two fields can be set here, so every other getter always gives null; the
     * library's class has setters for them.
     */
    public PushNotificationMessage(RongPushClient.ConversationType conversationType, String pushContent) {
        this.conversationType = conversationType;
        this.pushContent = pushContent;
    }

    public String getExtra() { return extra; }
    public String getObjectName() { return objectName; }
    public String getPushContent() { return pushContent; }
    public String getPushData() { return pushData; }
    public String getPushFlag() { return pushFlag; }
    public String getPushId() { return pushId; }
    public String getPushTitle() { return pushTitle; }
    public String getSenderId() { return senderId; }
    public String getSenderName() { return senderName; }
    public String getTargetId() { return targetId; }
    public String getTargetUserName() { return targetUserName; }
    public RongPushClient.ConversationType getConversationType() { return conversationType; }
}
