/*
 * Reads the action type from the request's Bundle tag and sends the request down the chain. It
 * reads the whole response body into a string and returns a rebuilt response with a fresh body, so
 * callers can still read it. The summary is logged in finally, so it is written when the call
 * succeeds and when it throws. The exception is then rethrown unchanged.
 */
package com.solratec.network;

import android.os.Bundle;

import com.solratec.listener.IZSHttpListenter;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Logs method, timing, URL, status and headers for every call; the bodies, which carry tokens and
 * login fields, stay out of the log. The request tag must be a Bundle carrying "ZSActionTypeKey".
 */
public class NetworkIntercepter implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        // Start time, which finally turns into elapsed milliseconds. The span covers chain.proceed
        // and the body read.
        long responseTime = System.currentTimeMillis();

        // Declared outside the try so finally can log whatever was gathered before a failure. Any
        // value not reached stays null and is logged as the text "null".
        ZSActionType actionType = null;
        Request request = null;
        String requestUrl = null;
        String params = null;
        String responseCode = null;
        String responseBody = null;

        String requestMethod = null;
        String headerUserAgent = null;
        String headerHost = null;

        try {
            Bundle bundle = (Bundle) chain.request().tag();
            int actionTypeInt = bundle.getInt(IZSHttpListenter.ACTION_TYPE_KEY);
            // The stored int is used as an index into ZSActionType.values(). A missing key gives
            // 0, the first constant, and an out-of-range value throws
            // ArrayIndexOutOfBoundsException, which the catch logs and rethrows.
            actionType = ZSActionType.values()[actionTypeInt];

            request = chain.request();
            requestUrl = request.url().toString();

            params = getRequestBody(request);

            headerUserAgent = request.header("User-Agent");
            headerHost = request.header("Host");
            response = chain.proceed(request);

            requestMethod = request.method();
            // string() reads the body to the end and closes it, so the whole body is held in
            // memory and the original body cannot be read again.
            responseBody = response.body().string();

            responseCode = String.valueOf(response.code());
            // The rebuilt body below reuses this media type together with the text just read, so
            // interceptors and callers further up see the same content and type.
            MediaType contentType = response.body().contentType();

            //响应体已被读取，重新构建响应
            response = response.newBuilder().body(ResponseBody.create(contentType, responseBody)).build();

        } catch (Exception e) {
            e.printStackTrace();
            ZSLog.error("NetworkIntercepter", actionType, "Exceptio: " + e.getMessage());
            // Allowed to rethrow as Exception because Java's precise rethrow sees only IOException
            // and unchecked exceptions coming from the try.
            throw e;
        } finally {
            responseTime = System.currentTimeMillis() - responseTime;

            String logString = " \n *************************************************************"
                    + "\n request.method = " + requestMethod
                    + "\n responseTime = " + String.valueOf(responseTime) + "(ms)"
                    + "\n requestUrl = " + requestUrl
                    + "\n responseCode = " + responseCode
                    + "\n Thread = " + (Thread.currentThread().getName())
                    + "\n header->User-Agent = " + headerUserAgent
                    + "\n header->host = " + headerHost
                    + "\n *************************************************************";

            ZSLog.debug("NetworkIntercepter", actionType, logString);
        }
        // Reached only on success. A failure leaves through the rethrow after finally has logged.
        return response;
    }

    private String getRequestBody(final Request request) {
        String str = "";
        if (request == null) {
            return str;
        }
        final RequestBody requestBody = request.body();
        if (requestBody == null) {
            return str;
        }
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readString(Charset.forName("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }
}
