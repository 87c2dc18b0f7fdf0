/*
 * Rewrites a URL's host according to static flags that select a fallback domain or an IP, and
 * tests whether a URL's host and port accept a TCP connection. checkUrl passes the URL through
 * getHostAddressByStatus and hands the result to the callback at once, on the caller's thread.
 * PingCheckRunnable sets mBeiYu or mBeiIp after a failed connectToSocket probe, so every later
 * rewrite uses the alternative address. The flags are static, so they are shared by all requests
 * in the process.
 */
package com.solratec.httpclient;

import com.solratec.zscommon.ZSDataCache;
import com.solratec.listener.IZSHttpCheckListenter;
import com.solratec.util.ZSUpdateDomainUtil;
import com.solratec.zslog.ZSLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

public class AlternativePingHelper {

    private static final int PRIMARY_DEFAULT_PING_PORT = 443;
    private static final int SECONDARY_DEFAULT_PING_PORT = 80;

    /**
     * Package-private so PingCheckRunnable can set them; the other two flags are private and only
     * appear in the debug log below.
     */
    static boolean mBeiIp = false;
    static boolean mBeiYu = false;
    private static boolean mBeiTokenYu = false;
    private static boolean mBeiTokenIp = false;

    /**
     * 按当前状态替换地址后回调
     * @param urlString
     */
    public static void checkUrl(final String urlString, final IZSHttpCheckListenter callback) {
        checkUrl(urlString, callback, false);
    }

    /**
     * 根据备用域名/ip状态替换地址
     *
     * @param hostAddress
     * @return
     */
    static String getHostAddressByStatus(String hostAddress) {
        ZSLog.debug("tag", "hostAddress： "+hostAddress);
        ZSLog.debug("tag", "启用备用域名 ： "+mBeiYu+"  tk: "+mBeiTokenYu);
        ZSLog.debug("tag", "启用ip ： "+mBeiIp+"  tk: "+mBeiTokenIp);

        // Starts from the input, so when no flag is set or no known domain is present the URL
        // comes back unchanged.
        String newHostAddress = hostAddress;

        if (mBeiYu) {
            if (hostAddress.contains(ZSUpdateDomainUtil.getDomainName())) {
                newHostAddress = hostAddress.replaceAll(ZSUpdateDomainUtil.getDomainName(), ZSUpdateDomainUtil.getDomainNameBeyong());
            }
        }

        if (mBeiIp) {
            if (hostAddress.contains(ZSUpdateDomainUtil.getDomainName())) {
                newHostAddress = hostAddress.replaceAll(ZSUpdateDomainUtil.getDomainName(), ZSUpdateDomainUtil.getDomainNameIP());
            }else if(hostAddress.contains(ZSUpdateDomainUtil.getDomainNameBeyong()))
                {
                    newHostAddress=hostAddress.replaceAll(ZSUpdateDomainUtil.getDomainNameBeyong(),ZSUpdateDomainUtil.getDomainNameIP());
                }
        }

        return newHostAddress;
    }


    /**
     * Performs no probe; the rewritten URL goes straight to the callback, synchronously.
     */
    public static void checkUrl(final String urlString, final IZSHttpCheckListenter callback, final boolean sleep) {
        String hostAddress = getHostAddressByStatus(urlString);

        callback.onCall(hostAddress);
    }

    /**
     * Server type "nc" never needs a probe; otherwise a probe is needed only for hosts that
     * contain the primary or the fallback domain.
     */
    private static boolean needPing(String host) {
        if ("nc".equals(ZSDataCache.getInstance().getServerType())) {
            return false;
        }
        if (host.contains(ZSUpdateDomainUtil.getDomainName())) {
            return true;
        } else if (host.contains(ZSUpdateDomainUtil.getDomainNameBeyong())) {
            //备用地址
            return true;
        }
        return false;
    }

    /**
     * The port comes from the URL, or from its scheme's default (443 for https, 80 for http) when
     * none is given. The connect uses a 2000 ms timeout after a blocking DNS lookup, so on Android
     * this must not run on the main thread. Any exception, including a malformed URL or an unknown
     * host, yields false. The socket is closed in finally and nothing is sent, so only
     * reachability is tested.
     */
    static boolean connectToSocket(String urlString) {
        Socket socket = null;
        boolean connected = false;
        try {
            URL url = new URL(urlString);
            String host = url.getHost();
            int port = url.getPort();
            if (port == -1) {
                port = url.getDefaultPort();
            }
            socket = new Socket();
            SocketAddress address = new InetSocketAddress(InetAddress.getByName(host), port);
            socket.connect(address, 2000); // time unit millisecond
            connected = socket.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
        } finally {
            try {
                if (null != socket)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return connected;
    }

}
