/*
 * Maps onFail codes to readable texts that begin with the code itself.
 */
package com.zaltavik.analysis.utils;

/**
 * Texts of the codes the basic-data requests report through onFail.
 */
public class MessageCodes {
    public static String getMessage(int code) {
        switch (code) {
            case 30001:
                return "30001 request failed";
            case 90001:
                return "90001 conversion data is empty";
            case 90002:
                return "90002 conversion data has no af_status";
            case 90004:
                return "90004 response has no data";
            default:
                // Unknown codes keep their number, e.g. 404 gives "404 unknown error".
                return code + " unknown error";
        }
    }
}
