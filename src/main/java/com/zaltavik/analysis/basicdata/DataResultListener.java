/*
 * A result callback: onSuccess carries the data and onFail an error message.
 */
package com.zaltavik.analysis.basicdata;

public interface DataResultListener {
    void onSuccess(String data);

    void onFail(String message);
}
