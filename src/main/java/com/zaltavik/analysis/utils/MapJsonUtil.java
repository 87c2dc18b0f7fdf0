/*
 * Turns a map into compact JSON text through org.json's JSONObject.
 */
package com.zaltavik.analysis.utils;

import org.json.JSONObject;

import java.util.Map;

public class MapJsonUtil {
    public static String toJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }
}
