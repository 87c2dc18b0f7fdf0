/*
 * Success-or-failure callback; success carries a message and failure an integer code.
 */
package com.solratec.listener;

public interface IZSOpenListenter {
    void onSuccess(String msg);

    void onFailed(int code);
}
