/*
 * Contract that a push plugin implements. ZSPush calls each method with the arguments it was given
 * and returns the results of getVersion, isPushStopped and isNotificationEnabled unchanged.
 */
package com.solratec.push;

import android.content.Context;

import java.util.Set;

/**
 * Implemented by the push plugin's model; ZSPush forwards to it.
 */
public interface ZSPushInterface {
    /**
     * Called by ZSPush.setReceiver, and by setPushModel when a receiver is already stored, so an
     * implementation may be handed a receiver more than once.
     */
    void setReceiver(ZSPushMessageReceiverInterfaces receiver);

    String getVersion();

    void stopPush(Context context);

    void resumePush(Context context);

    boolean isPushStopped(Context context);

    void setChannel(Context context, String channel);

    void setAlias(Context context, int sequence, String alias);

    void deleteAlias(Context context, int sequence);

    void getAlias(Context context, int sequence);

    void setTags(Context context, int sequence, Set<String> tags);

    void addTags(Context context, int sequence, Set<String> tags);

    void deleteTags(Context context, int sequence, Set<String> tags);

    void cleanTags(Context context, int sequence);

    void getAllTags(Context context, int sequence);

    void setMobileNumber(Context context, int sequence, String mobileNumber);

    void clearNotificationById(Context context, int notificationId);

    void clearAllNotifications(Context context);

    void addLocalNotification(Context context, ZSPushLocalNotification notification);

    void removeLocalNotification(Context context, long notificationId);

    void clearLocalNotifications(Context context);

    int isNotificationEnabled(Context context);
}
