/*
 * Turns request parameters into log-ready JSON text and prints a null map as "null".
 */
package com.zaltavik.analysis.utils.text;

import com.zaltavik.analysis.utils.MapJsonUtil;

import java.util.Map;

public class ParamsFormatter {
    /**
     * The request parameters as JSON text for the debug log.
     */
    public static String formatParams(Map params) {
        return params == null ? "null" : MapJsonUtil.toJson(params);
    }
}
