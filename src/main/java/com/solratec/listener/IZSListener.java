/*
 * Success-or-failure callback in which failure carries an integer code.
 */
package com.solratec.listener;

public interface IZSListener {
    void onSuccess();

    void onFailed(int code);
}
