/*
 * Lets an upload queue report each request's send outcome and ask whether the network is up.
 */
package com.zaltavik.analysis.upload.queue;

public interface ResultCallback {
    void handleSendResult(UploadRequest request, boolean success);

    boolean isNetworkAvailable();
}
