package com.solratec.network;

import com.solratec.listener.IZSHttpCheckListenter;
import com.solratec.util.DomainUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Helper class for checking a host and switching to an alternative
 * domain or IP according to the current fallback status.
 */
public class AlternativePingHelper {

    private static final int PRIMARY_DEFAULT_PING_PORT = 443;
    private static final int SECONDARY_DEFAULT_PING_PORT = 80;
    /**
     * Process-wide switches. AlternativePingTask sets them when a probe fails, and
     * getHostAddressByStatus reads them, so one failure affects every later lookup.
     */
    static boolean mBeiYu = false;
    static boolean mBeiTokenYu = false;
    static boolean mBeiIp = false;
    static boolean mBeiTokenIp = false;

    /**
     * Checks the provided URL and passes it to the callback.
     *
     * @param url      Hostname to be checked.
     * @param callback Response object
     */
    public static void checkUrl(String url, IZSHttpCheckListenter callback, ZSActionType actionType) {
        // Same as the four-argument form with sleepFirst set to false.
        checkUrl(url, callback, false, actionType);
    }

    /**
     * 根据状态获取当前host地址
     */
    static String getHostAddressByStatus(String hostAddress, ZSActionType actionType) {
        ZSLog.debug("tag", actionType, "hostAddress： " + hostAddress);
        ZSLog.debug("tag", actionType, "启用备用域名 ： " + mBeiYu + "  tk: " + mBeiTokenYu);
        ZSLog.debug("tag", actionType, "启用ip ： " + mBeiIp + "  tk: " + mBeiTokenIp);
        String lResult = hostAddress;
        //如果启用备用域名，并且当前url是主域名 则替换
        if (mBeiYu && hostAddress.contains(DomainUtil.getDomainName())) {
            lResult = hostAddress.replaceAll(DomainUtil.getDomainName(), DomainUtil.getDomainNameBeyong());
        }
        //如果启用备用域名，并且当前url是tk主域名 则替换
        if (mBeiTokenYu && hostAddress.contains(DomainUtil.getTokenDomainName())) {
            lResult = hostAddress.replaceAll(DomainUtil.getTokenDomainName(), DomainUtil.getTokenDomainNameBeiyong());
        }

        //如果启用备用ip，并且当前url是主域名 则替换
        if (mBeiIp) {
            if (hostAddress.contains(DomainUtil.getDomainName())) {
                lResult = hostAddress.replaceAll(DomainUtil.getDomainName(), DomainUtil.getDomainNameIP());
            } else if (hostAddress.contains(DomainUtil.getDomainNameBeyong())) {
                lResult = hostAddress.replaceAll(DomainUtil.getDomainNameBeyong(), DomainUtil.getDomainNameIP());
            }
        }
        //如果启用备用ip，并且当前url是token域名 则替换
        if (mBeiTokenIp) {
            if (hostAddress.contains(DomainUtil.getTokenDomainName())) {
                lResult = hostAddress.replaceAll(DomainUtil.getTokenDomainName(), DomainUtil.getDomainNameIP());
            } else if (hostAddress.contains(DomainUtil.getTokenDomainNameBeiyong())) {
                lResult = hostAddress.replaceAll(DomainUtil.getTokenDomainNameBeiyong(), DomainUtil.getDomainNameIP());
            }
        }
        return lResult;
    }

    /**
     * Hands the unchanged address straight to the callback on the calling thread. No connection
     * check is made here.
     */
    public static void checkUrl(String hostAddress, IZSHttpCheckListenter callback, boolean sleepFirst, ZSActionType actionType) {
        //直接返回
        callback.onCall(hostAddress);
    }

    /**
     * 是否需要测速
     * <p>
     * url属于主域名、备用域名或token域名时需要测速
     */
    private static boolean needPing(String url) {
        //服务器类型为 nc 时不需要测速
        if ("nc".equals(ZSDataCache.getInstance().getServerType())) {
            return false;
        }

        //主域名
        if (url.contains(DomainUtil.getDomainName())) {
            return true;
        }
        //备用域名
        if (url.contains(DomainUtil.getDomainNameBeyong())) {
            return true;
        }

        //tk主域名
        if (url.contains(DomainUtil.getTokenDomainName())) {
            return true;
        }

        //tk 备用域名
        if (url.contains(DomainUtil.getTokenDomainNameBeiyong())) {
            return true;
        }
        return false;
    }

    /**
     * Connects to the host of the provided URL to ensure it is reachable.
     *
     * @param url The URL whose host to connect to.
     * @return returns true if the connection was successful. False otherwise.
     */
    static boolean connectToSocket(String url) {
        Socket socket = null;
        try {
            URL lURL = new URL(url);
            String host = lURL.getHost();
            int port = lURL.getPort();
            if (port == -1) {
                port = lURL.getDefaultPort();
            }
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(host), port);
            socket.connect(socketAddress, 2000);
            return socket.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
