/*
 * Callbacks the game implements for push events, from alias, tag and mobile-number results to a
 * message arriving, opening or being dismissed. ZSPush stores the receiver and passes it to the
 * model's setReceiver.
 */
package com.solratec.push;

import android.content.Intent;

/**
 * The game's receiver of push results and messages.
 */
public interface ZSPushMessageReceiverInterfaces {
    void onTagOperatorResult(int sequence, boolean success, Object result);

    void onCheckTagOperatorResult(int sequence, boolean success, Object result);

    void onAliasOperatorResult(int sequence, boolean success, Object result);

    void onMobileNumberOperatorResult(int sequence, boolean success, String mobileNumber);

    boolean onNotifyMessageOpened(Object message);

    void onMultiActionClicked(Intent intent);

    void onNotifyMessageArrived(Object message);

    void onNotifyMessageDismiss(Object message);

    void onRegister(String registrationId);

    void onConnected(boolean connected);

    void onCommandResult(Object result);

    void onNotificationSettingsCheck(boolean isOn, int source);

    void onMessage(Object message);
}
