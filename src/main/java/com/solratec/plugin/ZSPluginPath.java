/*
 * Builds a lookup table from short plugin keys to the fully qualified class names of their plugin
 * models. Each call creates and returns a new HashMap, so a caller may change its copy without
 * affecting later calls. Keys are matched exactly, case included, so any lookup must use the same
 * spelling as the entries here.
 */
package com.solratec.plugin;

import java.util.HashMap;
import java.util.Map;

public class ZSPluginPath {
    /**
     * Static and stateless; the map gets 27 entries, one per put, and no key is repeated, so no
     * entry overwrites another.
     */
    public static Map<String, String> getPlugPath() {
        Map<String, String> mMap = new HashMap<>();
        mMap.put("wechat", "com.solratec.plugin.wechat.PluginModelWx");
        mMap.put("qq", "com.solratec.plugin.qq.PluginModelQQ");
        mMap.put("weibo", "com.solratec.plugin.weibo.PluginModelWeiBo");
        mMap.put("turboagent", "com.solratec.plugin.turboagent.PluginModelTurboAgent");
        // This is the only key with an upper-case letter, so a lookup with "alipay" in lower case
        // would not find it.
        mMap.put("aliPay", "com.solratec.plugin.alipay.PluginModelAlipay");
        mMap.put("rangersapplog", "com.solratec.plugin.rangersapplog.PluginModelRangersAppLog");
        mMap.put("gdtaction", "com.solratec.plugin.gdtaction.PluginModelGdtAction");
        // This key, together with "toutiaopartner", "admobpartner" and "maxpartner", is one of the
        // ad network names that ZSPluginAdvert checks with isSupportPlugin and sends to the server
        // as advertiseIdentities.
        mMap.put("adnetpartner", "com.solratec.plugin.advert.adnetpartner.PluginModelAdnetpartner");
        mMap.put("toutiaopartner", "com.solratec.plugin.advert.toutiaopartner.PluginModelToutiaopartner");
        mMap.put("quicklogin", "com.solratec.plugin.quicklogin.PluginModelQuickLogin");
        mMap.put("jpush", "com.solratec.plugin.push.jg.PluginModelPushJG");
        // Points at ZSPluginAdvert, the dispatcher that chooses among the ad network plugins
        // listed in this map.
        mMap.put("advert", "com.solratec.plugin.advert.ZSPluginAdvert");
        mMap.put("baiduaction", "com.solratec.plugin.baiduaction.ZSPluginBaiduAction");
        mMap.put("openinstall", "com.solratec.plugin.openinstall.PluginModelOpenInstall");
        mMap.put("qilinktrans", "com.solratec.plugin.qilinktrans.PluginModelQiLinkTrans");
        mMap.put("gism", "com.solratec.plugin.gism.PluginModelGism");
        mMap.put("xiaomipush", "com.solratec.plugin.push.xiaomi.PluginModelPushXiaoMi");
        mMap.put("huaweipush", "com.solratec.plugin.push.huawei.PluginModelPushHuawei");
        mMap.put("oauthsubjar", "com.solratec.plugin.oauth.read.PluginModelOauthRead");
        mMap.put("jverification", "com.solratec.plugin.jverification.PluginModelJverification");
        mMap.put("facebook", "com.solratec.plugin.facebook.PluginModelFacebook");
        mMap.put("admobpartner", "com.solratec.plugin.admob.PluginModelAdmob");
        mMap.put("appsflyer", "com.solratec.plugin.appsflyer.ZSPluginModelAppsflyer");
        mMap.put("analysis", "com.solratec.plugin.analysis.PluginModelAnalysis");
        mMap.put("maxpartner", "com.solratec.plugin.max.PluginModelMax");
        mMap.put("googleplay", "com.solratec.plugin.googleplay.PluginModelGoogleplay");
        mMap.put("googlelogin", "com.solratec.plugin.google.login.PluginModelGoogleLogin");
        return mMap;
    }
}
