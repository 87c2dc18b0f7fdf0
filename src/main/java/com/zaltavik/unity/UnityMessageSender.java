/*
 * Declares how one callback, with its function, message and cpadsid, reaches the Unity side.
 */
package com.zaltavik.unity;

/**
 * Sends one callback to the Unity side: the function name, its message and the ad id field.
 */
public interface UnityMessageSender {
    void sendUnityMessage(String function, String message, String cpadsid);
}
