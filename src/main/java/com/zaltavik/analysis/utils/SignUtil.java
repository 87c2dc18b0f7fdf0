/*
 * Joins request parameters into a query-like string used for signing.
 */
package com.zaltavik.analysis.utils;

import java.util.Map;

public class SignUtil {
    /**
     * "k1=v1&k2=v2" in the map's order, values as they are (not URL-encoded).
     */
    public static String buildSignString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes only between pairs, e.g. {a=1, b=2} gives "a=1&b=2"; a null value
            // prints as "null".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
