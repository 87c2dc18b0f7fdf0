/*
 * Static front for push features that forwards every call to the ZSPushInterface set through
 * setPushModel. When no model is set, a call does nothing or returns a default. The game's
 * receiver is kept separately in sReceiver, so the model and receiver can be set in either order;
 * whichever setter runs second attaches the receiver to the model. Arguments, including sequence
 * numbers, are passed on unchanged, and alias, tag and mobile-number calls return nothing here.
 */
package com.solratec.push;

import android.content.Context;

import java.util.Set;

/**
 * 推送接口: forwards to the push model when one is set; without one it does nothing and answers
 * neutral values (no version, stopped, notification state unknown).
 */
public class ZSPush {

    /**
     * Null until setPushModel is called. Every forwarding method checks it, so calls made before a
     * model exists are dropped, not queued.
     */
    private static ZSPushInterface sPushModel;
    /**
     * Kept even when no model exists, so that a model set later still receives it.
     */
    private static ZSPushMessageReceiverInterfaces sReceiver;

    /**
     * Replacing the model attaches the stored receiver to the new model; the previous model gets
     * no call telling it that it was replaced.
     */
    public static void setPushModel(ZSPushInterface pushModel) {
        sPushModel = pushModel;
        if (sReceiver != null) {
            sPushModel.setReceiver(sReceiver);
        }
    }

    /**
     * Calling this again replaces the stored receiver and hands the new one to the current model.
     */
    public static void setReceiver(ZSPushMessageReceiverInterfaces receiver) {
        sReceiver = receiver;
        if (sPushModel != null) {
            sPushModel.setReceiver(receiver);
        }
    }

    public static String getVersion() {
        return sPushModel != null ? sPushModel.getVersion() : "";
    }

    public static void stopPush(Context context) {
        if (sPushModel != null) {
            sPushModel.stopPush(context);
        }
    }

    public static void resumePush(Context context) {
        if (sPushModel != null) {
            sPushModel.resumePush(context);
        }
    }

    public static boolean isPushStopped(Context context) {
        return sPushModel != null ? sPushModel.isPushStopped(context) : true;
    }

    public static void setChannel(Context context, String channel) {
        if (sPushModel != null) {
            sPushModel.setChannel(context, channel);
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        if (sPushModel != null) {
            sPushModel.setAlias(context, sequence, alias);
        }
    }

    public static void deleteAlias(Context context, int sequence) {
        if (sPushModel != null) {
            sPushModel.deleteAlias(context, sequence);
        }
    }

    public static void getAlias(Context context, int sequence) {
        if (sPushModel != null) {
            sPushModel.getAlias(context, sequence);
        }
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        if (sPushModel != null) {
            sPushModel.setTags(context, sequence, tags);
        }
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        if (sPushModel != null) {
            sPushModel.addTags(context, sequence, tags);
        }
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        if (sPushModel != null) {
            sPushModel.deleteTags(context, sequence, tags);
        }
    }

    public static void cleanTags(Context context, int sequence) {
        if (sPushModel != null) {
            sPushModel.cleanTags(context, sequence);
        }
    }

    public static void getAllTags(Context context, int sequence) {
        if (sPushModel != null) {
            sPushModel.getAllTags(context, sequence);
        }
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        if (sPushModel != null) {
            sPushModel.setMobileNumber(context, sequence, mobileNumber);
        }
    }

    public static void clearNotificationById(Context context, int notificationId) {
        if (sPushModel != null) {
            sPushModel.clearNotificationById(context, notificationId);
        }
    }

    public static void clearAllNotifications(Context context) {
        if (sPushModel != null) {
            sPushModel.clearAllNotifications(context);
        }
    }

    public static void addLocalNotification(Context context, ZSPushLocalNotification notification) {
        if (sPushModel != null) {
            sPushModel.addLocalNotification(context, notification);
        }
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        if (sPushModel != null) {
            sPushModel.removeLocalNotification(context, notificationId);
        }
    }

    public static void clearLocalNotifications(Context context) {
        if (sPushModel != null) {
            sPushModel.clearLocalNotifications(context);
        }
    }

    /**
     * When a model is set, its value is returned as is.
     */
    public static int isNotificationEnabled(Context context) {
        return sPushModel != null ? sPushModel.isNotificationEnabled(context) : -1;
    }
}
