/*
 * Picks a base address for the current server type. The type is read from ZSDataCache on every
 * call, so a change applies on the next call. Each of the three methods has its own table of types
 * and a fallback for unknown ones.
 */
package com.solratec.util;

import com.solratec.zscommon.ZSDataCache;

public class ZSUpdateDomainUtil {

    public static String getDomainName() {
        String serverId = ZSDataCache.getInstance().getServerType() ;
        // Lowercasing makes the match case-insensitive, so "WC" takes this branch too. A null
        // server type throws NullPointerException here.
        if (serverId.toLowerCase().equals("wc")) {
            return "http://wopenapi.platform-two.example" ;
        } else if (serverId.toLowerCase().equals("bw")) {
            return "http://xwbopenapi.platform-two.example" ;
        }else if (serverId.toLowerCase().equals("nc")) {
            return "http://nopenapi.platform-two.example" ;
        }else if (serverId.toLowerCase().equals("ts")) {
            return "http://wbopenapi.platform-two.example" ;
        }
        return "https://openapi.platform-one.example" ;
    }

    public static String getDomainNameIP() {
        String serverId = ZSDataCache.getInstance().getServerType() ;
        // Only this method gives wc and bw the same result.
        if (serverId.toLowerCase().equals("wc") || serverId.toLowerCase().equals("bw")) {
            return "http://203.0.113.10" ;
        }else if (serverId.toLowerCase().equals("nc")) {
            return "http://nopenapi.platform-two.example" ;
        }else if (serverId.toLowerCase().equals("ts")) {
            return "" ;
        }
        return "http://203.0.113.20";
    }

    public static String getDomainNameBeyong() {
        String serverId = ZSDataCache.getInstance().getServerType() ;
        if (serverId.toLowerCase().equals("wc")) {
            return "https://wopenapi.platform-one.example" ;
        } else if (serverId.toLowerCase().equals("bw")) {
            return "https://wbopenapi.platform-one.example" ;
        }else if (serverId.toLowerCase().equals("nc")) {
            return "http://nopenapi.platform-two.example" ;
        }
        // There is no ts branch here, so ts falls through to this result like an unknown type.
        return "https://openapi.platform-three.example";
    }

}
