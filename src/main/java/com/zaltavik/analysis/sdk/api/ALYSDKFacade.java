/*
 * Static entry points that pass every call through to the AnalysisController singleton or
 * DeviceUtils, and keep no state of their own. The logging methods share one sequence: if the
 * controller asks for it, a timestamp event is sent and flushed first. Then the key filter is
 * checked, the payload is encoded with EventEncoder, and an event is built with a type code from
 * ALYSDKConstant and high priority. Finally the event goes to handleEvent. The extra map lives on
 * the controller's shared SDK config, so setExtra, getExtraMap and clearExtra all act on the same
 * object.
 */
package com.zaltavik.analysis.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.event.Event;
import com.zaltavik.analysis.event.EventEncoder;
import com.zaltavik.analysis.event.EventLevel;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.prefs.ContextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ALYSDKFacade {

    /**
     * Passes true as the fourth argument, the same flag that initializeForeign lets the caller
     * choose, and forwards the delegate.
     */
    public static void initialize(Context context, String productId, String channelId, InitDelegate delegate) {
        AnalysisController.getInstance().initialize(context,productId,channelId,true,delegate);
    }

    public static void initializeForeign(Context context, String productId, String channelId, boolean isforeign) {
        AnalysisController.getInstance().initialize(context,productId,channelId,isforeign,null);
    }
    
    /**
     * Same as the delegate overload, except that null goes to the controller in place of a
     * delegate.
     */
    public static void initialize(Context context, String productId, String channelId) {
        AnalysisController.getInstance().initialize(context,productId,channelId,true,null);
    }

    public static void enalbeDebugMode(boolean enable) {
        ALYSDKConstant.DEBUG_MODE = enable;
    }

    /* ****************************************
     *
     * Receiving Events
     *
     * *************************************** */

    public static void logEvent(String key) {
        // The timestamp check runs before the key filter, so a timestamp event can be sent and
        // flushed even when this key is disabled and nothing else is logged.
        if(AnalysisController.getInstance().shouldLogTimestamp()){
            logTimestamp();
        }
        if (!AnalysisController.getInstance().isKeyEnabled(key)) {
            return;
        }

        if(ALYSDKConstant.DEBUG_MODE){
            LogUtil.debug("logEvent key: " + key);
        }

        // Key-only events carry no payload, so null is passed as the encoded value.
        Event e = EventEncoder.createEvent(key,ALYSDKConstant.EVENT_TYPE_KEY, EventLevel.ALYEventLevel_High_Prority,null);
        AnalysisController.getInstance().handleEvent(e);
    }

    public static void logEvent(String key, String value) {
        if(AnalysisController.getInstance().shouldLogTimestamp()){
            logTimestamp();
        }
        if(!AnalysisController.getInstance().isKeyEnabled(key)){
            return ;
        }

        // An empty or null value is still logged, with an empty payload; only a non-empty value
        // whose encoding comes back empty drops the event. For example, logEvent("k", "") sends a
        // type 4 event with "".
        String encoded ="";
        if(!TextUtils.isEmpty(value)){
            encoded = EventEncoder.encodeValue(value);
            if(TextUtils.isEmpty(encoded)){
                return ;
            }
        }

        if(ALYSDKConstant.DEBUG_MODE){
            LogUtil.debug("logEvent key: " + key+ ", value: " +value);
        }

        Event e = EventEncoder.createEvent(key,ALYSDKConstant.EVENT_TYPE_VALUE,EventLevel.ALYEventLevel_High_Prority,encoded);
        AnalysisController.getInstance().handleEvent(e);
    }

    public static void logEventWithMap(String key, Map<String, String> values) {
        // Wraps the single map in a one-element list so it is encoded on the list path; a null map
        // still yields a non-null list holding null.
        List<Map<String, String>> m = new ArrayList<Map<String, String>>();
        m.add(values);
        logEventWithList(key, m);
    }

    public static void logEventWithList(String key, List<Map<String, String>> values) {
        if(AnalysisController.getInstance().shouldLogTimestamp()){
            logTimestamp();
        }
        if(!AnalysisController.getInstance().isKeyEnabled(key)){
            return ;
        }

        String encoded = EventEncoder.encodeMapList(values);
        // Only a non-null list that encodes to empty is dropped. A null list is sent with whatever
        // encodeMapList returned.
        if(values != null && TextUtils.isEmpty(encoded)){
            return ;
        }
        if(ALYSDKConstant.DEBUG_MODE){
            LogUtil.debug("logEvent key: " + key+ ", value: " +values);
        }
        Event e = EventEncoder.createEvent(key,ALYSDKConstant.EVENT_TYPE_LIST,EventLevel.ALYEventLevel_High_Prority,encoded);
        AnalysisController.getInstance().handleEvent(e);
    }

    public static void count(String key) {
        if(AnalysisController.getInstance().shouldLogTimestamp()){
            logTimestamp();
        }
        if(!AnalysisController.getInstance().isKeyEnabled(key)) {
            return ;
        }

        // Each call records the value "1" as its own type 6 event. Only a null encoding stops it,
        // unlike the empty-string checks in the other logging methods.
        String encoded = EventEncoder.encodeValue("1");
        if(null == encoded){
            return;
        }
        Event e = EventEncoder.createEvent(key,ALYSDKConstant.EVENT_TYPE_COUNT,EventLevel.ALYEventLevel_High_Prority,encoded);
        // Stamps the event with the device date, which no other logging method in this class does.
        e.date = DeviceUtils.getDate();
        AnalysisController.getInstance().handleEvent(e);
    }

    public static void logTimestamp() {
        // The current epoch milliseconds are turned into text before encoding and sent under the
        // fixed timestamp key as a value event; flush is called right after the event is handed
        // over.
        String encoded = EventEncoder.encodeValue("" + System.currentTimeMillis());
        Event e = EventEncoder.createEvent(ParamKeys.TIMESTAMP_KEY,ALYSDKConstant.EVENT_TYPE_VALUE,EventLevel.ALYEventLevel_High_Prority,encoded);
        AnalysisController.getInstance().handleEvent(e);
        AnalysisController.getInstance().flush();
    }

    /**
     * Asks for the A/B group at start; its reply sets the "ab" parameter of later requests.
     */
    public static void fetchInitData() {
        // Both callbacks are empty, so the caller gets no result or failure notice from this call.
        AnalysisController.getInstance().fetchAbTestData(new UserAbTestDataListener() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    public static void disableAccessPrivacyInformation() {
        AnalysisController.getInstance().disableAccessPrivacyInformation();
    }

    /* ****************************************
     *
     * Other Methods
     *
     * *************************************** */

    public static void setCustomerId(String id) {
        AnalysisController.getInstance().setCustomerId(id);
    }

    public static String getAid(Context context) {
        String aid = "";
        try{
            // Any Throwable from the lookup is turned into an empty string, so callers never see
            // an exception; getDid below follows the same rule.
            aid = DeviceUtils.getAndroidId(context);
        }catch (Throwable e) {
            aid = "";
        }

        return aid;
    }

    public static String getDid(Context context) {
        String did = "";
        try{
            did = DeviceUtils.getDeviceId(context);
        }catch (Throwable e) {
            did = "";
        }

        return did;
    }

    public static String getOpenId(Context context) {
        // If the context helper is not set up yet, a non-null context initializes it first; with
        // no context, an empty string is returned without calling DeviceUtils.
        if(ContextUtils.isReady()){
            return DeviceUtils.getOpenId();
        }else if(context != null){
            ContextUtils.initContext(context);
            return DeviceUtils.getOpenId();
        }else {
            return "";
        }
    }

    public static void registGetUserIdListener(GetUerIdListener listener) {
        AnalysisController.getInstance().registGetUserIdListener(listener);
    }

    public static void unregistGetUserIdListener(GetUerIdListener listener) {
        AnalysisController.getInstance().unregistGetUserIdListener(listener);
    }

    public static void clearExtra(){
        // Clears in place, keeping the same map instance, so a reference obtained from getExtraMap
        // sees the cleared state.
        if(AnalysisController.getInstance().getSdkConfig().extra != null){
            AnalysisController.getInstance().getSdkConfig().extra.clear();
        }
    }

    public static void setExtra( Map<String,String> map) {
        // A null or empty map is ignored, so this never creates the extra map on its own;
        // otherwise entries are merged, and a key that already exists takes the new value.
        if(map == null || map.size() == 0) return;
        if(AnalysisController.getInstance().getSdkConfig().extra == null){
            // Created lazily as a ConcurrentHashMap so entries can be added and read from several
            // threads.
            AnalysisController.getInstance().getSdkConfig().extra = new ConcurrentHashMap<>();
        }
        AnalysisController.getInstance().getSdkConfig().extra.putAll(map);
    }

    public static Map<String,String> getExtraMap(){
        // Returns the live map held by the config and creates it if absent, so changes the caller
        // makes to the result change what the SDK holds.
        if(AnalysisController.getInstance().getSdkConfig().extra == null){
            AnalysisController.getInstance().getSdkConfig().extra = new ConcurrentHashMap<>();
        }
        return AnalysisController.getInstance().getSdkConfig().extra;
    }

    /**
     * Hands the map and listener to the controller's setConversionData; the String overload below
     * does the same for JSON text through setConversionDataJson.
     */
    public static void getConversionData(Map<String, Object> map, AFConversionDataResultListener listener) {
        AnalysisController.getInstance().setConversionData(map,listener);
    }

    public static void getConversionData(String json, AFConversionDataResultListener listener) {
        AnalysisController.getInstance().setConversionDataJson(json, listener);
    }

    public static void getPayUserLayerData(PayUserLayerDataListener listener) {
        AnalysisController.getInstance().fetchPayUserLayer(listener);
    }

    public static void getUserAdLayerData(UserAdLayerDataListener listener) {
        AnalysisController.getInstance().fetchAdUserLayer(listener);
    }

    public static void getUserDlLayerDataFromMap(Map<String, Object> map, UserDlLayerDataListener listener) {
        AnalysisController.getInstance().setUserDlLayerDataMap(map,listener);
    }

    public static void getUserDlLayerDataFromString(String json, UserDlLayerDataListener listener) {
        AnalysisController.getInstance().fetchDlUserLayerFromJson(json,listener);
    }

    public static void getUserAbTestData(UserAbTestDataListener listener) {
        AnalysisController.getInstance().fetchAbTestData(listener);
    }

    public static void setAFId(String afid) {
        // Empty or null ids are rejected with a warning and never reach the controller;
        // setFirebaseId below applies the same rule.
        if(TextUtils.isEmpty(afid)){
            LogUtil.warn("invalidated afid ");
            return;
        }
        AnalysisController.getInstance().setAfid(afid);
    }

    public static void setFirebaseId(String firebaseId) {
        if (TextUtils.isEmpty(firebaseId)) {
            LogUtil.warn("firebaseId is empty ");
            return;
        }
        AnalysisController.getInstance().setFirebaseId(firebaseId);
    }

    public static boolean getAccessPrivacyInformation() {
        return AnalysisController.getInstance().getAccessPrivacyInformation();
    }

    public static String getCustomerId() {
        return AnalysisController.getInstance().getCustomerId();
    }

    /**
     * Unlike getOpenId(Context), this does not check or set up the context helper before reading
     * the id.
     */
    public static String getOpenId() {
        return DeviceUtils.getOpenId();
    }

    public static String getProductId() {
        return AnalysisController.getInstance().getSdkConfig().productId;
    }

    public static String getUserId() {
        return AnalysisController.getInstance().getSdkConfig().userId;
    }

    public static boolean isInitialized() {
        // Initialized here means the controller reports itself initialized.
        return AnalysisController.getInstance().isInitialized();
    }
}
