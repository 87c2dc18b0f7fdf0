/*
 * Holds shared constants and mutable flags for the SDK. The facade reads DEBUG_MODE to decide
 * whether to log event details, and tags each event with one of the EVENT_TYPE codes.
 */
package com.zaltavik.analysis.sdk.api;

public class ALYSDKConstant {

    public static boolean DEBUG_MODE = false;
    public static final String VERSION = "4.1.1.1";
    public static final String CHARSET = "UTF-8";
    public static final int DEFAULT_FLAG = 1;
    public static final int VERSION_CODE = 4111;

    /**
     * count uses 6, logEventWithList uses 5, logEvent with a value uses 4, and logEvent with only
     * a key uses 3.
     */
    static final int EVENT_TYPE_COUNT = 6;
    static final int EVENT_TYPE_LIST = 5;
    static final int EVENT_TYPE_VALUE = 4;
    static final int EVENT_TYPE_KEY = 3;
    public static boolean sDebugLog = false;
    public static boolean isForeign;

    public static final boolean DEBUG = false;
    public static boolean ENABLED = true;

}
