package com.solratec.push;

/**
 * A local notification that the game asks the push service to show.
 */
public class ZSPushLocalNotification {
}
