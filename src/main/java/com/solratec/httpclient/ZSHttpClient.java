/*
 * Runs HTTP GET requests and file downloads on new threads and posts every listener callback to
 * the main looper. get first passes the URL through AlternativePingHelper.checkUrl, then connects
 * and reads the body, and reports onResponse with 0 and the body, the HTTP status and a message,
 * or -2. downLoad uses the URL as given. It reports the content length at start, a percentage
 * after each chunk, then completion or a failure code.
 */
package com.solratec.httpclient;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solratec.listener.IZSHttpCheckListenter;
import com.solratec.listener.IZSUpdateListener;
import com.solratec.util.ZSUpdateDomainUtil;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZSHttpClient {

    private static final String TAG = "ZSHttpClient";

    /**
     * Bound to the main looper when the class loads, so callbacks run on the UI thread whichever
     * worker posts them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    public static void get(final String hostUrl, final IHttpClientListener listener) {
        AlternativePingHelper.checkUrl(hostUrl, new IZSHttpCheckListenter() {

            @Override
            public void onCall(final String url) {
                // checkUrl calls back synchronously, so this thread starts before get returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL urlCall = new URL(url);
                            final HttpURLConnection connection = (HttpURLConnection) urlCall.openConnection();
                            connection.setConnectTimeout(10000);

                            //如果内容使用的是IP地址请求，服务器会首先去Host字段中找，没有才会去URL中找，
                            // 所以这里将Host设置成了自己的域名
                            if (url.contains(ZSUpdateDomainUtil.getDomainNameIP()) &&
                                    (hostUrl.contains(ZSUpdateDomainUtil.getDomainName()) ||
                                    hostUrl.contains(ZSUpdateDomainUtil.getDomainNameBeyong()))) {

                                connection.setRequestProperty("Host", ZSUpdateDomainUtil.getDomainName().replaceAll("http://", "").replaceAll("https://", ""));
                            }

                            connection.connect();
                            // 200 请求成功
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                final InputStream inputStream = connection.getInputStream();
                                final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                                final StringBuilder buffer = new StringBuilder();
                                String line;
                                // readLine drops line terminators, so the lines of a multi-line
                                // body are joined without separators.
                                while ((line = reader.readLine())!=null) {
                                    buffer.append(line);
                                }
                                inputStream.close();
                                reader.close();
                                connection.disconnect();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResponse(0, buffer.toString());
                                    }
                                });
                            } else {
                                Log.e(TAG, "ERROR CONNECTED: " + connection.getResponseCode());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // This runs on the main thread; HttpURLConnection
                                            // keeps the status once it has been read, so this
                                            // repeats the earlier value without new network I/O.
                                            listener.onResponse(connection.getResponseCode(), "ERROR CONNECTED, code: " + connection.getResponseCode());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Covers any IOException, from a malformed URL through to a
                                    // failed read, and reports the original hostUrl rather than
                                    // the rewritten one.
                                    listener.onResponse(-2, "Connect failed " + hostUrl);
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
    }

    public static void downLoad(final String url, final String path, final IZSUpdateListener listener) {
        new Thread(new Runnable() {
            // 每次下载缓冲大小，1KB
            int DOWNLOAD_SIZE_ONCE = 1024;

            @Override
            public void run() {
                try {
                    URL download = new URL(url);
                    HttpURLConnection downConnection = (HttpURLConnection) download.openConnection();
                    // 设置读取超时间为5秒
                    downConnection.setReadTimeout(5000);
                    // 设置连接超时间
                    downConnection.setConnectTimeout(10000);
                    downConnection.setRequestProperty("Charset", "UTF-8");
                    downConnection.setRequestMethod("GET");
                    long downloadSize = 0;
                    // Returns -1 when the server sends no length, so onStartUpdating can receive
                    // -1 and progress then stays 0.
                    final int size = downConnection.getContentLength();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStartUpdating(size);
                        }
                    });
                    if (downConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        final InputStream inputStream = downConnection.getInputStream();
                        FileOutputStream outputStream = null;
                        if (inputStream != null) {
                            outputStream = new FileOutputStream(path);
                            byte buff[] = new byte[DOWNLOAD_SIZE_ONCE];
                            int count;
                            while ((count = inputStream.read(buff)) != -1) {
                                downloadSize += count;
                                outputStream.write(buff, 0, count);
                                // downloadSize is a long, so downloadSize * 100 does not overflow
                                // for large files; for example, size 2048 after one 1024-byte read
                                // gives 50.
                                final int progress = size > 0 ? (int) (downloadSize * 100 / size) : 0;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onUpdateProgress(progress);
                                    }
                                });
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onUpdateCompleted();
                                }
                            });
                        }

                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                    } else {
                        Log.e(TAG, "run: url not exist");
                        // Any status other than 200 is passed on as the failure code.
                        final int code = downConnection.getResponseCode();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUpdateFailed(code);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception, including a file that cannot be opened or a failed
                            // read, is reported as -1.
                            listener.onUpdateFailed(-1);
                        }
                    });
                }
            }
        }).start();
    }
}
