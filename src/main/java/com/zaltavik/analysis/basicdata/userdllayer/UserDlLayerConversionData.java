/*
 * Request type for user-layer conversion data; it passes the raw conversion string unchanged to
 * the ConversionRequest constructor.
 */
package com.zaltavik.analysis.basicdata.userdllayer;

import com.zaltavik.analysis.basicdata.conversion.ConversionRequest;

public class UserDlLayerConversionData extends ConversionRequest {
    public UserDlLayerConversionData(String conversionData) {
        super(conversionData);
    }
}
