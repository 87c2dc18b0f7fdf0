/*
 * Runnable that tests whether a URL's host accepts a TCP connection and then reports an address to
 * the listener. On failure it raises one of the four shared fallback flags in
 * AlternativePingHelper, chosen by the first known domain the address contains. It then passes the
 * address rewritten by getHostAddressByStatus on to AlternativePingHelper.checkUrl, which hands it
 * straight to the listener.
 */
package com.solratec.network;

import com.solratec.listener.IZSHttpCheckListenter;
import com.solratec.util.DomainUtil;
import com.solratec.zslog.ZSActionType;

final class AlternativePingTask implements Runnable {
    final String hostAddress;
    final IZSHttpCheckListenter listener;
    final ZSActionType actionType;
    /**
     * Never used by run() itself; it is only forwarded to AlternativePingHelper.checkUrl on the
     * failure path.
     */
    final boolean sleep;

    AlternativePingTask(String hostAddress, IZSHttpCheckListenter listener, ZSActionType actionType, boolean sleep) {
        this.hostAddress = hostAddress;
        this.listener = listener;
        this.actionType = actionType;
        this.sleep = sleep;
    }

    @Override
    public void run() {
        // Uses the URL's port or the scheme's default port and waits up to 2000 ms for the
        // connect, so this call blocks the thread running the task.
        boolean result = AlternativePingHelper.connectToSocket(hostAddress);
        System.out.println("checkUrl : url->" + hostAddress + "  " + result);
        if (result) {
            listener.onCall(hostAddress);
        } else {
            //如果测试失败
            if (hostAddress.contains(DomainUtil.getDomainName())) {
                //主域名测试失败
                AlternativePingHelper.mBeiYu = true;

            } else if (hostAddress.contains(DomainUtil.getTokenDomainName())) {
                //token主域名测试失败
                AlternativePingHelper.mBeiTokenYu = true;

            } else if (hostAddress.contains(DomainUtil.getDomainNameBeyong())) {
                //备用域名测试失败
                AlternativePingHelper.mBeiIp = true;

            } else if (hostAddress.contains(DomainUtil.getTokenDomainNameBeiyong())) {
                //token备用域名测试失败
                AlternativePingHelper.mBeiTokenIp = true;
            }

            //根据状态获取替换后的地址
            String proxyDomain = AlternativePingHelper.getHostAddressByStatus(hostAddress, actionType);
            //重试当前网络
            AlternativePingHelper.checkUrl(proxyDomain, listener, sleep, actionType);
        }
    }

}
