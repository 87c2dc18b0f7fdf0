/*
 * Public fields with no locking or defaults of their own, so until they are set they hold Java's
 * null, 0 or false.
 */
package com.zaltavik.analysis.controller;

import java.util.Map;

/**
 * The analysis SDK's settings and state, held by AnalysisController.
 */
public class SdkConfig {
    public String productId;
    public String channelId;
    public String customerId;
    public String userId;
    public int versionCode;
    public Map<String, String> deviceInfo;
    public long lastTimestamp;
    public Map<String, Object> configMap;
    public boolean disableAccessPrivacyInfo;
    public Map<String, String> extra;
    public String campaignId;
    public int pageViewCount;
}
