/*
 * An HTTP result callback that gets the body text and status code either way.
 */
package com.zaltavik.analysis.basicdata;

public interface HttpListener {
    void onSuccess(String result, int httpcode);

    void onFailure(String result, int httpcode);
}
