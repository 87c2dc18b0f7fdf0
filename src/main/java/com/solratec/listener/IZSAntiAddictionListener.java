/*
 * Callbacks for time-limit and login-limit notices, each given as JSON text.
 */
package com.solratec.listener;

public interface IZSAntiAddictionListener {
    void onTimeLimitNotify(String json);

    void onLoginLimitNotify(String json);
}
