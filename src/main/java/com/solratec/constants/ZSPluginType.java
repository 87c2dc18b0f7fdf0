/*
 * Holds the string keys that name SDK plugin types, one public static final constant per plugin;
 * each is a compile-time constant inlined into any code that compares against it.
 */
package com.solratec.constants;

/**
 * SDK 插件类型
 */
public class ZSPluginType {

    public static final String ANALYSIS = "analysis";

    public static final String QUICK_LOGIN = "quicklogin";

    public static final String QQ = "qq";
    public static final String WEIBO = "weibo";
    public static final String WECHAT = "wechat";
    /**
     * The value is mixed case, aliPay, so an exact String.equals match against a lower-case alipay
     * key fails.
     */
    public static final String ALIPAY = "aliPay";
    public static final String GOOGLEPLAY = "googleplay";
    public static final String JPUSH = "jpush";
    public static final String JVERIFICATION = "jverification";
    public static final String GOOGLELOGIN = "googlelogin";

    public static final String FACEBOOK = "facebook";

    public static final String XIAOMIPUSH = "xiaomipush";
    public static final String HUAWEIPUSH = "huaweipush";
    public static final String OPENINSTALL = "openinstall";
    public static final String ADVERT = "advert";

    public static final String TOUTIAOPARTENER = "toutiaopartner";
    /**
     * The field name and its value differ here: code that matches on the key sees admobpartner.
     */
    public static final String ADMOB = "admobpartner";
    public static final String ADNETPARTNER = "adnetpartner";
    public static final String MAXPARTNER = "maxpartner";

    /**
     * Matching is on the value oauthsubjar, not on the field name OAUTHREADER.
     */
    public static final String OAUTHREADER = "oauthsubjar";
    public static final String OAID = "oaid";
    public static final String RANGERSAPPLOG = "rangersapplog";
    public static final String GDTACTION = "gdtaction";
    public static final String APPSFLYER = "appsflyer";
    public static final String BAIDUACTION = "baiduaction";
    public static final String TURBOAGENT= "turboagent";
    public static final String QILINKTRANS = "qilinktrans";

    public static final String GISM = "gism";

    public static final String GDTREADER = "gdtreader";
}
