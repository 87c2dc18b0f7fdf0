/*
 * Single-method callback that is handed a url string.
 */
package com.solratec.listener;

public interface IZSHttpCheckListenter {
    void onCall(String url);
}
