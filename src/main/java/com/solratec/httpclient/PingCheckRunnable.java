/*
 * Probes a URL with a socket connect and passes it to the listener unchanged if the probe
 * succeeds. On failure it raises AlternativePingHelper's fallback level by one step and passes on
 * the rewritten URL, which is not probed again. The probe blocks on the network, so run belongs on
 * a background thread.
 */
package com.solratec.httpclient;

import com.solratec.listener.IZSHttpCheckListenter;
import com.solratec.util.ZSUpdateDomainUtil;

final class PingCheckRunnable implements Runnable {

    final String hostAddress;
    final IZSHttpCheckListenter listener;
    final boolean sleep;


    PingCheckRunnable(String hostAddress, IZSHttpCheckListenter listener, boolean sleep) {
        this.hostAddress = hostAddress;
        this.listener = listener;
        this.sleep = sleep;
    }

    @Override
    public void run() {
        // 1、可以通
        // 2、不可以通 则ping备用
        // 3、备用可以通，则链接备用
        // 4，备用链接不能使用，链接ip
        boolean netOk = AlternativePingHelper.connectToSocket(hostAddress);
        System.out.println("checkUrl : url->" + hostAddress + "  " + netOk);
        // Escalation example: a primary-domain URL that fails sets mBeiYu, and the rewrite then
        // yields the fallback domain; a fallback-domain URL that fails sets mBeiIp and yields the
        // IP. A URL that contains neither domain sets no flag.
        if (netOk) {
            // 当前是可以通的
            listener.onCall(hostAddress);

        } else {
            // 走备用
            if (hostAddress.contains(ZSUpdateDomainUtil.getDomainName())) {
                //备用域名
                AlternativePingHelper.mBeiYu = true;
            }else if(hostAddress.contains(ZSUpdateDomainUtil.getDomainNameBeyong()))
            {
                //ip
                AlternativePingHelper.mBeiIp=true;

            }
            // checkUrl applies the rewrite again and then calls the listener synchronously on this
            // thread.
            AlternativePingHelper.checkUrl(AlternativePingHelper.getHostAddressByStatus(hostAddress), listener, sleep);
        }
    }
}
