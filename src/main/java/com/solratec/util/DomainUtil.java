/*
 * Maps the server type held in ZSDataCache to base URLs for the open API and the token service,
 * each with a main and a backup variant, plus an address-based variant for the open API. Each
 * method lowercases the type and checks "wc", "bw" and "nc" in turn; any other value falls through
 * to a default. Nothing is cached, so a change of server type takes effect on the next call.
 */
package com.solratec.util;

import com.solratec.zscommon.ZSDataCache;

public class DomainUtil{

    /***
     * 获取域名地址信息
     * @return
     */
    public static String getDomainName(){
        String domainName = ZSDataCache.getInstance().getServerType();
        // The comparison is case-insensitive, so "WC" and "wc" take the same branch; every
        // unmatched type gets the last return.
        if(domainName.toLowerCase().equals("wc")){
            return "http://wopenapi.alpha.example";
        }else if(domainName.toLowerCase().equals("bw")){
            return "http://wbopenapi.beta.example";
        }else if(domainName.toLowerCase().equals("nc")){
            return "http://nopenapi.beta.example";
        }
        return "https://openapi.alpha.example";
    }

    /***
     * 获取域名地址信息IP
     * @return
     */
    public static String getDomainNameIP(){
        String domainName = ZSDataCache.getInstance().getServerType();
        // For "nc" this returns the same host-name URL as getDomainName, not a numeric address.
        if(domainName.toLowerCase().equals("wc")){
            return "http://203.0.113.3";
        }else if(domainName.toLowerCase().equals("bw")){
            return "http://203.0.113.3";
        }else if(domainName.toLowerCase().equals("nc")){
            return "http://nopenapi.beta.example";
        }
        return "http://203.0.113.1/203.0.113.2";
    }
    /***
     * 获取域名地址信息备用域名
     * @return
     */
    public static String getDomainNameBeyong(){
        // Backup for getDomainName; for "nc" both return the same URL, so that type has no
        // separate backup.
        String domainName = ZSDataCache.getInstance().getServerType();
        if(domainName.toLowerCase().equals("wc")){
            return "https://wopenapi.delta.example";
        }else if(domainName.toLowerCase().equals("bw")){
            return "https://wbopenapi.delta.example";
        }else if(domainName.toLowerCase().equals("nc")){
            return "http://nopenapi.beta.example";
        }
        return "https://openapi.gamma.example";
    }

    /***
     * 获取token域名地址信息
     * @return
     */
    public static String getTokenDomainName(){
        // Token-service counterpart of getDomainName, with the same four-way choice.
        String domainName = ZSDataCache.getInstance().getServerType();
        if(domainName.toLowerCase().equals("wc")){
            return "http://woauth2.alpha.example";
        }else if(domainName.toLowerCase().equals("bw")){
            return "http://wboauth2.beta.example";
        }else if(domainName.toLowerCase().equals("nc")){
            return "http://noauth2.beta.example";
        }
        return "https://oauth2.alpha.example";
    }

    /***
     * 获取token备用域名地址信息
     * @return
     */
    public static String getTokenDomainNameBeiyong(){
        // Backup for getTokenDomainName; for "nc" both return the same URL.
        String domainName = ZSDataCache.getInstance().getServerType();
        if(domainName.toLowerCase().equals("wc")){
            return "https://woauth2.delta.example";
        }else if(domainName.toLowerCase().equals("bw")){
            return "https://wboauth2.delta.example";
        }else if(domainName.toLowerCase().equals("nc")){
            return "http://noauth2.beta.example";
        }
        return "https://oauth2.gamma.example";
    }
}
