/*
 * Every value here is a compile-time constant, which Java copies into each class that reads it, so
 * those classes must be rebuilt after a value changes. Many values are fragments: the SQL pieces
 * are joined with the table name and a caller's values, the separators build query text, and some
 * names are looked up reflectively.
 */
package com.zaltavik.analysis.strings;

/**
 * Names and values shared by the analysis SDK: SQL, preference keys, request parameters, JSON keys,
 * headers and the Unity bridge. Aliases that name one thing hold one value.
 */
public final class ParamKeys {

    /* database */
    public static final String DB_PREFIX = "aly_analysis_";
    /**
     * This must stay equal to the name spelled out inside both schema statements below, since they
     * do not use this constant; otherwise the table gets created under a name other queries never
     * use.
     */
    public static final String TABLE_NAME = "aly_events";
    /**
     * sendState defaults to 1 and level to 3, while date, failtime and extra_int start at 0.
     * extra_int is the counter that SQL_SET_FAILTIME increments.
     */
    public static final String SQL_SCHEMA_PRIMARY = "CREATE TABLE IF NOT EXISTS aly_events (ID INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT,"
            + " sendState INTEGER DEFAULT 1, value TEXT, msgkey TEXT, level INTEGER DEFAULT 3, date INTEGER DEFAULT 0,"
            + " failtime INTEGER NOT NULL DEFAULT 0, extra_int INTEGER NOT NULL DEFAULT 0)";
    /**
     * The index serves filters on sendState, then failtime. IF NOT EXISTS lets both statements run
     * safely on every open.
     */
    public static final String SQL_SCHEMA_SECONDARY = "CREATE INDEX IF NOT EXISTS aly_events_state_idx ON aly_events (sendState, failtime)";
    public static final String SQL_INSERT_PREFIX = "INSERT INTO ";
    /**
     * INSERT_PREFIX + TABLE_NAME + this gives "INSERT INTO aly_events
     * (key,sendState,value,msgkey,level,date) VALUES ('", which ends inside an open quote, so the
     * key text comes next. A quote inside a value must be doubled as '' to stay within its
     * literal. failtime and extra_int take their defaults.
     */
    public static final String SQL_VALUES_PREFIX = " (key,sendState,value,msgkey,level,date) VALUES ('";
    /**
     * This is followed by the table name and an optional WHERE clause; without a WHERE, every row
     * is deleted.
     */
    public static final String SQL_DELETE_PREFIX = "DELETE FROM ";
    public static final String SQL_SELECT_COUNT = "SELECT COUNT(*) FROM ";
    /**
     * It ends with an open parenthesis, so the appended condition must close it, and only rows
     * with sendState 1 can match.
     */
    public static final String SQL_FAIL_WHERE = " WHERE sendState=1 AND (";
    /**
     * Rows come highest level first, then oldest ID first within a level. The count is appended,
     * so adding 50 reads at most 50 rows.
     */
    public static final String SQL_LIMIT = " ORDER BY level DESC, ID ASC LIMIT ";
    /**
     * Goes after UPDATE and the table name. It puts the row back to sendState 1, adds one to
     * extra_int, and takes the failtime value appended after it.
     */
    public static final String SQL_SET_FAILTIME = " set sendState=1,extra_int=extra_int+1,failtime=";
    /**
     * These must match the schema's column spelling. The schema writes msgkey, while Event names
     * its field msgKey.
     */
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    /* preferences */
    public static final String KEY_USER_ID = "userId";
    /**
     * Stored values are found by these strings, so changing one leaves the data saved under the
     * old string unread.
     */
    public static final String KEY_CUSTOMER_ID = "customer_id";
    public static final String KEY_DISABLE_PRIVACY_FLAG = "disable_privacy";
    public static final String KEY_LAST_TIME = "last_sync_time";
    public static final String KEY_CI = "ci";
    public static final String KEY_REFERRER = "install_referrer";
    public static final String KEY_INSTALL_RECORD = "is_new";
    /**
     * The _cache names are storage keys and are separate from the gaid request parameter.
     */
    public static final String AFID_KEY = "afid_cache";
    public static final String GAID_KEY = "gaid_cache";
    public static final String PROMOTION_ID_KEY = "promotion_id";
    public static final String PROMOTION_CHANNEL_KEY = "promotion_channel";
    public static final String PID_CHANNEL_KEY = "pid_channel";
    public static final String APK_PROMOTION_FLAG = "apk_promotion";
    public static final String INSTALL_SOURCE_KEY = "install_source";
    public static final String INSTALL_SENT_KEY = "install_sent";
    public static final String NEED_REPORT_KEY = "need_report";
    public static final String OPT_OUT_KEY = "opt_out";
    public static final String KEY_USER_ROLE_ID = "user_role_id";
    /**
     * It has the same text as KEY_EXTRA_PLAYER_ID but is a separate constant, so editing one
     * leaves the other as it is.
     */
    public static final String KEY_PLAYER_ID = "player_id";

    /* files, intents, reflection */
    public static final String CONFIG_FILE_PREFIX = "aly_config";
    public static final String DEBUG_FLAG_FILE = "aly_debug";
    public static final String CONFIG_FILE_NAME = "aly_promotion.json";
    /**
     * A sender and receiver of this intent only match while both use these exact action and extra
     * strings.
     */
    public static final String ACTION_USER_ID = "com.zaltavik.analysis.USER_ID";
    public static final String EXTRA_USER_ID = "user_id";
    /**
     * These are resolved by reflection, so no build step checks them, and a renamed Unity class or
     * member shows up only at run time.
     */
    public static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";
    public static final String UNITY_PLAYER_FIELD = "currentActivity";
    public static final String ACTIVITY_TYPE_NAME = "android.app.Activity";
    public static final String SEND_MESSAGE_METHOD_NAME = "UnitySendMessage";
    /**
     * Held as text, so the class is resolved only at run time and a typo shows up only then.
     */
    public static final String REFERRER_CLIENT_CLASS = "com.android.installreferrer.api.InstallReferrerClient";
    public static final String WEB_SETTINGS_CLASSIC_CLASS = "android.webkit.WebSettingsClassic";
    /**
     * The $ joins an outer and a nested class in the binary name that Class.forName expects.
     */
    public static final String WEB_VIEW_DELEGATE_CLASS = "android.webkit.WebViewClassic$WebViewDelegate";
    public static final String GET_USER_AGENT_METHOD = "getUserAgentString";
    /**
     * The Android package names of two other apps.
     */
    public static final String FIRST_APP_PACKAGE = "com.facebook.katana";
    public static final String SECOND_APP_PACKAGE = "com.facebook.orca";

    /* headers */
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TYPE_KEY = HEADER_CONTENT_TYPE;
    public static final String HEADER_CONTENT = HEADER_CONTENT_TYPE;
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_ACCEPT_KEY = HEADER_ACCEPT;
    public static final String HEADER_ENCODING = "Accept-Charset";
    public static final String HEADER_ENCODING_KEY = HEADER_ENCODING;
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String USER_AGENT_HEADER = HEADER_USER_AGENT;
    public static final String HEADER_AUTH = "Authorization";
    /**
     * This already includes the scheme word, so it fills the whole Authorization value.
     */
    public static final String AUTH_BASIC = "Basic dGFzZGs6YW5hbHlzaXM=";
    public static final String AUTH_DEFAULT = "";
    /**
     * Form encoding with an explicit UTF-8 charset, aliased by the three names below.
     */
    public static final String VALUE_FORM_URLENCODED = "application/x-www-form-urlencoded;charset=UTF-8";
    public static final String CONTENT_TYPE_FORM = VALUE_FORM_URLENCODED;
    public static final String VALUE_DEFAULT = VALUE_FORM_URLENCODED;
    public static final String CONTENT_VALUE = VALUE_FORM_URLENCODED;
    /**
     * The JSON choice; VALUE_CONTENT_TYPE below is a third, plain-text one.
     */
    public static final String VALUE_SIGN_ALT = "application/json;charset=UTF-8";
    public static final String CONTENT_TYPE_JSON = VALUE_SIGN_ALT;
    public static final String VALUE_CONTENT_TYPE = "text/plain;charset=UTF-8";
    /**
     * Unlike the content types, this carries no charset, because the Accept-Charset name and the
     * UTF-8 value are held separately.
     */
    public static final String VALUE_ACCEPT = "application/json";
    public static final String ACCEPT_VALUE = VALUE_ACCEPT;
    /**
     * Also a valid Java charset name, for example for String.getBytes(String).
     */
    public static final String VALUE_ENCODING = "UTF-8";
    public static final String ENCODING_VALUE = VALUE_ENCODING;

    /* request parameters */
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_ID_KEY = DEVICE_ID;
    public static final String APP_KEY = "app_key";
    public static final String APP_KEY_PARAM = APP_KEY;
    public static final String CHANNEL = "channel";
    public static final String CHANNEL_PARAM = CHANNEL;
    public static final String PID = "pid";
    /**
     * sdk_id and sdkid are different wire names, not aliases, so the server sees whichever one a
     * request uses.
     */
    public static final String SDK_ID = "sdk_id";
    public static final String SDK_ID_PARAM = "sdkid";
    /**
     * app_version_code and version_code are likewise distinct, and version_code reappears as
     * PARAM_VERSION_CODE.
     */
    public static final String APP_VERSION_CODE = "app_version_code";
    public static final String VERSION_CODE = "version_code";
    public static final String OPEN_ID = "open_id";
    /**
     * It has the same text as PARAM_USER_ID and EXTRA_USER_ID, yet each is its own constant.
     */
    public static final String USER_ID = "user_id";
    public static final String APP_ID = "app_id";
    public static final String APP_NAME = "app_name";
    public static final String SDK_VERSION = "sdk_version";
    public static final String NETWORK_TYPE = "network_type";
    public static final String PLATFORM = "platform";
    /**
     * The value for PLATFORM; PLATFORM_VALUE holds the same text.
     */
    public static final String PF_VALUE = "android";
    public static final String SDK_TYPE = "sdk_type";
    /**
     * gaid is the name that is sent, while GAID_KEY holds the separate storage name.
     */
    public static final String GAID_PARAM = "gaid";
    public static final String GAID = GAID_PARAM;
    public static final String MAC_ADDRESS = "mac";
    public static final String PAYLOAD = "payload";
    public static final String ACCESS_KEY = "tasdk_android";
    public static final String SECRET_KEY = "3fa600481d43526de9b9";
    public static final String ANDROID_ID = "android_id";
    public static final String SYSTEM_NAME = "system_name";
    public static final String SYSTEM_VERSION = "system_version";
    public static final String BRAND = "brand";
    public static final String DENSITY_DPI = "dpi";
    public static final String MODEL = "model";
    public static final String VERSION_NAME = "version_name";
    public static final String SCREEN_WIDTH = "screen_width";
    public static final String SCREEN_HEIGHT = "screen_height";
    public static final String PACKAGE_NAME = "package_name";
    public static final String LANGUAGE = "language";
    public static final String PACKAGE = "package";
    public static final String ATTRIBUTION_ID = "attribution_id";
    public static final String LOCALE = "locale";
    /**
     * tz_name and tz_id are two parameters, apart from the payload's single timezone key.
     */
    public static final String TIME_ZONE_NAME = "tz_name";
    public static final String TIME_ZONE_ID = "tz_id";
    public static final String CARRIER = "carrier";
    /**
     * density, dpi and screen_density are three different keys.
     */
    public static final String DENSITY = "density";
    public static final String CPU_COUNT = "cpu_count";
    public static final String TOTAL_STORAGE = "total_storage";
    public static final String AVAILABLE_STORAGE = "available_storage";
    public static final String BUILD_ID = "build_id";
    public static final String PLACEHOLDER = "ext";

    /* device-info payload keys */
    public static final String SIM_OPERATOR = "sim_operator";
    public static final String CPU_ABI = "cpu_abi";
    /**
     * version_code_info is a payload key distinct from the request's version_code.
     */
    public static final String VERSION_CODE_INFO = "version_code_info";
    public static final String USER_AGENT = "user_agent";
    public static final String TIMEZONE = "timezone";
    public static final String OS_VERSION = "os_version";
    public static final String SERIAL = "serial";
    public static final String FREE_STORAGE = "free_storage";
    public static final String KERNEL_VERSION = "kernel_version";
    public static final String SCREEN_DENSITY = "screen_density";
    public static final String BATTERY_LEVEL = "battery_level";
    public static final String SESSION_ID = "session_id";

    /* response and config keys */
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_STATUS_CODE = "code";
    /**
     * KEY_RESPONSE_STATUS and KEY_STATUS both read status, while code is a separate field.
     */
    public static final String KEY_RESPONSE_STATUS = "status";
    public static final String KEY_STATUS = "status";
    /**
     * KEY_SUCCESS, MESSAGE_SUCCESS and MSG_USER_ID_SUCCESS all hold success, so equals() cannot
     * tell which of them a string came from.
     */
    public static final String MESSAGE_SUCCESS = "success";
    /**
     * Two distinct prefixes, so text that starts with http error never starts with http fail.
     */
    public static final String HTTP_ERROR_PREFIX = "http error";
    public static final String HTTP_FAIL_PREFIX = "http fail";
    public static final String KEY_VERSION = "version";
    public static final String KEY_KEYS = "keys";
    public static final String KEY_OPEN_FLAG = "open";
    public static final String KEY_CONFIG_VERSION = "config_version";
    /**
     * keys and keys_map are separate config fields.
     */
    public static final String KEY_KEYS_MAP = "keys_map";

    /* events */
    public static final String TIMESTAMP_KEY = "ta_timestamp";
    /**
     * Its text is ta_user_id, which shares the ta_ prefix with TIMESTAMP_KEY.
     */
    public static final String EVENT_TAG = "ta_user_id";
    public static final String MSG_USER_ID_SUCCESS = "success";
    public static final String MSG_USER_ID_ERROR = "error";
    public static final String EVENT_LOGIN_RESULT = "ta_login_result";
    public static final String KEY_METHOD = "method";

    /* Unity bridge */
    public static final String FUNCTION_KEY = "function";
    public static final String MESSAGE_KEY = "message";
    public static final String CPADSID_KEY = "cpadsid";
    public static final String LOG_TAG = "UPTraceProxy";

    /* login trace */
    public static final String LOGIN_TYPE_GUEST = "guest";
    /**
     * The login type values are lowercase, while the field names below are camelCase.
     */
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_TWITTER = "twitter";
    public static final String LOGIN_TYPE_PORTAL = "portal";
    public static final String HUAWEI_TYPE = "huawei";
    /**
     * These camelCase keys differ from the snake_case request names, for example packageName here
     * against package_name there.
     */
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_GAME_ACCOUNT_ID = "gameAccountId";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String KEY_OPEN_TOKEN = "openToken";
    /**
     * Same text as PLATFORM, and PLATFORM_VALUE equals PF_VALUE.
     */
    public static final String KEY_PLATFORM = "platform";
    public static final String PLATFORM_VALUE = "android";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    public static final String KEY_APP_VERSION_CODE = "appVersionCode";
    public static final String KEY_INITIAL_VALUE = "initialValue";
    public static final String KEY_GGID = "ggid";
    public static final String CP_ID = "cpId";
    public static final String PLAYER_ID = "playerId";
    public static final String FLAG = "flag";
    public static final String TS = "ts";
    public static final String PLAYER_LEVEL = "playerLevel";
    public static final String PLAYER_SSIGN = "playerSSign";
    public static final String DISPLAY_NAME = "displayName";
    public static final String TWITTER_ID = "twitterId";
    public static final String TWITTER_USER_NAME = "twitterUserName";
    public static final String TWITTER_AUTH_TOKEN = "twitterAuthToken";

    /* purchase log report */
    public static final String QUEUE_SIZE_LABEL = "queue size: ";
    /**
     * QUEUE_SIZE_LABEL ends with a colon and a space so that a count follows directly, as in queue
     * size: 12.
     */
    public static final String TAG_REPORT = "report";
    public static final String LOG_NO_USER_ID = "no_user_id";
    public static final String LOG_GIVE_UP = "give_up";
    public static final String LOG_RESULT = "result";
    /**
     * A complete JSON object with escaped quotes, so any edit must keep it valid JSON.
     */
    public static final String LOG_RETRY_EXHAUSTED = "{\"message\":\"retry exhausted\"}";
    public static final String KEY_GAME_PLAYER_ID = "gamePlayerId";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_ORIGINAL_JSON = "originalJson";
    public static final String KEY_PROMO_CHANNEL = "promoChannel";
    public static final String KEY_PROMO_ID = "promoId";
    public static final String KEY_GAME_SERVER = "gameServer";
    public static final String KEY_EXTRA_MAP = "extra";
    public static final String KEY_UNIQUE_ID = "uniqueId";
    public static final String KEY_DEVICE_INFO = "deviceInfo";
    public static final String KEY_USER_OR_APP_ID = "taUserId";
    /**
     * Same text as KEY_PLAYER_ID, but a separate constant.
     */
    public static final String KEY_EXTRA_PLAYER_ID = "player_id";
    public static final String KEY_EXTRA_PLAYER_VALUE = "extraPlayerId";
    /**
     * A single pipe, so values that contain a pipe cannot be told apart once joined with it.
     */
    public static final String SEPARATOR = "|";

    /* install and promotion report */
    public static final String PAIR_SEPARATOR = "&";
    /**
     * Together with PAIR_SEPARATOR this builds query text such as utm_source=a&utm_medium=b.
     */
    public static final String KEY_VALUE_SEPARATOR = "=";
    public static final String UTM_SOURCE_KEY = "utm_source";
    public static final String UTM_MEDIUM_KEY = "utm_medium";
    /**
     * Already percent-encoded: %20 is a space, so encoding it again would turn % into %25 and give
     * (not%2520set).
     */
    public static final String UTM_SOURCE_NOT_SET = "(not%20set)";
    public static final String UTM_MEDIUM_NOT_SET = "(not%20set)";
    public static final String PARAM_INSTALL_TIME = "install_time";
    public static final String PARAM_CLICK_TIME = "click_time";
    public static final String PARAM_HAGS = "hags";
    public static final String PARAM_INST = "inst";
    public static final String PARAM_PACKAGE = "package";
    public static final String PARAM_EMPTY_KEY = "ext1";
    public static final String PARAM_EMPTY_KEY_2 = "ext2";
    public static final String PARAM_VERSION_CODE = "version_code";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_PRODUCT_ID = "product_id";
    public static final String PARAM_PAGE_VIEW_COUNT = "page_view_count";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PARAM_ANDROID_ID = "android_id";
    public static final String PARAM_BRAND = "brand";
    public static final String PARAM_MODEL = "model";
    public static final String PARAM_SDK_VERSION = "sdk_version";
    public static final String PARAM_OS_NAME = "os_name";
    public static final String PARAM_CAMPAIGN_ID = "campaign_id";
    public static final String PARAM_GAID = "gaid";
    public static final String PARAM_OPEN_ID = "open_id";
    public static final String PARAM_LAD_TIMES = "lad_times";
    public static final String PARAM_PID = "pid";
    public static final String PARAM_SOURCE_TYPE = "source_type";
    public static final String PARAM_APK_CID = "apk_cid";
    public static final String PARAM_SUB_CHANNEL = "sub_channel";
    public static final String ENCRYPTED_VALUE_KEY = "enc";
    public static final String ENCRYPT_SALT = "c4l5ar10";
    public static final String ENCRYPT_TEMPLATE = "{}";
    public static final String DEFAULT_PID = "default";
    public static final String SOURCE_ORGANIC = "organic";
    public static final String SOURCE_NEW_UTM = "utm";
    public static final String SOURCE_OTHER = "other";
    public static final String INSTALL_TAG = "calsario-install";
    public static final String PINFO_KEY = "pinfo";
    public static final String IS_PROMOTION_KEY = "is_promotion";
    public static final String PROMOTION_KEY = "promotion";
    /**
     * Same text as PARAM_SUB_CHANNEL, and either can change on its own.
     */
    public static final String PROMOTION_SUB_CHANNEL_KEY = "sub_channel";

    /**
     * The constructor is private and the class final, so the class is never instantiated or
     * extended and is used only statically.
     */
    private ParamKeys() {
    }

    /**
     * True when the values the SDK cannot work without are present.
     */
    public static boolean checkValuesPresent() {
        // With the values shown, all four are non-empty, so this returns true; it turns false only
        // if one of them is edited to an empty string.
        return !(DB_PREFIX.isEmpty() || TABLE_NAME.isEmpty() || KEY_USER_ID.isEmpty() || DEVICE_ID.isEmpty());
    }
}
