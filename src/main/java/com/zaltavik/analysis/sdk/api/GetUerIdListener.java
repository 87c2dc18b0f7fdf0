/*
 * Reports a fetched user ID, or an error message on failure.
 */
package com.zaltavik.analysis.sdk.api;

public interface GetUerIdListener {
    void onSuccess(String userId);

    void onFail(String errmsg);
}
