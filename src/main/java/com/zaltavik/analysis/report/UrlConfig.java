/*
 * Each getter joins the one fixed host with its own path, so changing HOST moves every endpoint
 * together. Nothing is cached or set at run time.
 */
package com.zaltavik.analysis.report;

/**
 * Endpoints of the analytics servers.
 */
public class UrlConfig {
    private static final String HOST = "http://tasdk.analytics.example";

    public static String getVersionInfoUrl() {
        return HOST + "/v1/sdk/config";
    }

    public static String getDeviceInfoUrl() {
        return HOST + "/v1/device/register";
    }

    public static String getReportUrl() {
        return HOST + "/v1/event/report";
    }

    public static String getAbTestUrl() {
        return HOST + "/v1/abtest";
    }

    public static String getConversionUrl() {
        return HOST + "/v1/conversion";
    }

    public static String getPayUserLayerUrl() {
        return HOST + "/v1/layer/pay";
    }

    /**
     * Returns the ad layer path, /v1/layer/ad, whatever the getter's name suggests.
     */
    public static String getSignedUrl() {
        return HOST + "/v1/layer/ad";
    }

    public static String getAfidUrl() {
        return HOST + "/v1/afid";
    }

    public static String getFirebaseUrl() {
        return HOST + "/v1/firebase";
    }
}
