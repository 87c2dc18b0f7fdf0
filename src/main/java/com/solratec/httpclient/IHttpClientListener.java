/*
 * Callback through which an HTTP call hands back its status code and body text.
 */
package com.solratec.httpclient;

public interface IHttpClientListener {
    /** responseCode is 0 for HTTP 200 with a body, else the HTTP code, or -2 on an IOException. */
    void onResponse(int responseCode, String responseString);
}
