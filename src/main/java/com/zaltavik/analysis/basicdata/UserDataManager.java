/*
 * Starts the SDK's server requests for configuration, the user id, several user-layer lookups, A/B
 * data and two id submissions, and routes each reply to the controller, preferences or a caller's
 * listener. Each fetch method creates or reuses a request object held in a field, attaches an
 * HttpListener and starts it. The configuration and user-id requests register this object with
 * NetworkStateMonitor, and onConnectionChanged restarts either of those fields while it is
 * non-null and idle, so their success listeners null the field. Layer and A/B replies go through
 * LayerCallback, which checks the HTTP code and parses the JSON envelope; the A/B path also
 * updates AbTestKeys.abTestValue, which HttpFetcher.addAbTestParam sends.
 */
package com.zaltavik.analysis.basicdata;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.abtest.AbTestInfoTask;
import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.ConversionRequest;
import com.zaltavik.analysis.basicdata.deviceinfo.DeviceInfoTask;
import com.zaltavik.analysis.basicdata.firebase.FirebaseIdRequest;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerRequest;
import com.zaltavik.analysis.basicdata.request.AfidRequest;
import com.zaltavik.analysis.basicdata.useradlayer.SignedRequest;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerConversionData;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.basicdata.version.VersionInfoTask;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.event.EventEncoder;
import com.zaltavik.analysis.connectivity.ConnectionListener;
import com.zaltavik.analysis.connectivity.NetworkStateMonitor;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.ALYSDKFacade;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.MessageCodes;
import com.zaltavik.analysis.utils.prefs.ContextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager implements ConnectionListener {

    /**
     * Name of the reply field that holds the payload; both parse methods read it.
     */
    private static final String DATA_KEY = "data";
    /**
     * Keys inside the data object under which each layer request's result sits; parseLayerResponse
     * looks up val inside the matching entry.
     */
    private static final String CAMPAIGN_TAG = "SCTYPE_CAMPAIGN_OUT";
    private static final String PAY_USER_LAYER_TAG = "PAY_USER_LAYER_OUT_V1";
    private static final String AD_USER_LAYER_TAG = "AD_USER_LAYER_OUT_V1";
    private static final String DL_USER_LAYER_TAG = "DL_PARAMS";

    ConversionRequest afFetcher;
    PayUserLayerRequest payUserLayerFetcher;
    SignedRequest adLayerFetcher;
    UserDlLayerConversionData userDlLayerFetcher;
    private GetUerIdListener userIdListener;
    VersionInfoTask sdkConfigFetcher;
    AbTestInfoTask abTestFetcher;
    DeviceInfoTask deviceInfoFetcher;
    AfidRequest afidFetcher;
    FirebaseIdRequest firebaseIdFetcher;


    public void setUserIdListener(GetUerIdListener listener) {
        if (listener != null) {
            userIdListener = listener;
        }
    }

    public void fetchSdkConfig() {
        // A running config request is left alone. An idle one is reused, a missing one is created,
        // and the listener is replaced each time.
        if (sdkConfigFetcher == null || !sdkConfigFetcher.isRunning()) {
            if (sdkConfigFetcher == null) {
                sdkConfigFetcher = new VersionInfoTask();
            }
            sdkConfigFetcher.setListener(new HttpListener() {

                @Override
                public void onSuccess(String result, int httpcode) {
                    // Clearing the field stops onConnectionChanged from re-running a completed
                    // request. After a failure the fetcher is kept, so the next reconnect retries
                    // it.
                    sdkConfigFetcher = null;
                    AnalysisController.getInstance().applyConfig(result);
                }

                @Override
                public void onFailure(String result, int httpcode) {

                }
            });
            // Registered so that a reconnect restarts this request until it succeeds.
            NetworkStateMonitor.getInstance().addListener(this);
            sdkConfigFetcher.start();
        }
    }

    /** Requests the user id from the server. */
    public void fetchUserId() {
        try{
            if (deviceInfoFetcher == null || !deviceInfoFetcher.isRunning()) {
                if (deviceInfoFetcher == null) {
                    deviceInfoFetcher = new DeviceInfoTask();
                }

                deviceInfoFetcher.setListener(new HttpListener() {
                    @Override
                    public void onSuccess(String result, int httpcode) {
                        // Nulled first, so even an unparsable reply ends restarts on reconnect; an
                        // empty result leaves no other trace.
                        deviceInfoFetcher = null;
                        if (ALYSDKConstant.sDebugLog) LogUtil.debug("UserId onHttpRequestCompleted: " + result);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getBoolean throws for a missing or non-boolean success field,
                                // and the catch below reports that as a user-id failure.
                                boolean success = jsonObject.getBoolean(ParamKeys.KEY_SUCCESS);
                                if (success) {
                                    final String userId = jsonObject.getString(ParamKeys.KEY_USER_ID);
                                    final Context context = AnalysisController.getInstance().getContext();
                                    // setPackage limits the broadcast to this app's own package.
                                    context.sendBroadcast(new Intent(ParamKeys.ACTION_USER_ID)
                                            .setPackage(context.getPackageName())
                                            .putExtra(ParamKeys.EXTRA_USER_ID, userId)
                                    );
                                    // The install is recorded only once across runs.
                                    if (!ContextUtils.isInstallRecorded()) {
                                        ContextUtils.recordInstall(context);
                                    }
                                    AnalysisController.getInstance().setUserId(userId);

                                    // This read comes after the id has been broadcast and stored,
                                    // so a missing status field throws here and the catch reports
                                    // onUserIdFailed as well. A status of 200 stores "1"; anything
                                    // else stores "0".
                                    int statusCode = jsonObject.getInt(ParamKeys.KEY_STATUS_CODE);
                                    ContextUtils.putString(ParamKeys.KEY_INSTALL_RECORD, statusCode == 200 ? "1" : "0");
                                    ALYSDKFacade.logEvent(ParamKeys.EVENT_TAG,ParamKeys.MSG_USER_ID_SUCCESS);
                                } else {
                                    AnalysisController.getInstance().onUserIdFailed("json has error");
                                    ALYSDKFacade.logEvent(ParamKeys.EVENT_TAG,ParamKeys.MSG_USER_ID_ERROR);
                                }

                            } catch (Exception e) {
                                AnalysisController.getInstance().onUserIdFailed("json has error : " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailure(String result, int httpcode) {

                    }
                });
                NetworkStateMonitor.getInstance().addListener(this);
                deviceInfoFetcher.start();
            }

        } catch (Throwable e){
            // Covers errors while setting up or starting the request, not errors in the callback,
            // which runs later.
            AnalysisController.getInstance().onUserIdFailed(e.getMessage());
        }
    }


    public void clearUserIdListener() {
        if (userIdListener != null) {
            userIdListener = null;
        }
    }

    /**
     * Validation failures go to the listener, except a null listener, which is only logged. The
     * data must be non-empty and contain the substring af_status before it is encoded and sent.
     * Each call creates a new request and overwrites afFetcher, even while the previous one is
     * still running.
     */
    public void fetchCampaignData(String conversionData, DataResultListener listener) {
        if (listener == null) {
            LogUtil.error("AFConversionDataResultListener should not be null");
            return;
        }
        if (TextUtils.isEmpty(conversionData)) {
            LogUtil.error(MessageCodes.getMessage(90001));
            listener.onFail(MessageCodes.getMessage(90001));
            return;
        }

        if (!conversionData.contains("af_status")) {
            LogUtil.error(MessageCodes.getMessage(90002));
            listener.onFail(MessageCodes.getMessage(90002));
            return;
        }

        if (ALYSDKConstant.sDebugLog) LogUtil.debug("orignal conversion data " + conversionData);
        String encodedData = EventEncoder.encodeValue(conversionData);
        if (ALYSDKConstant.sDebugLog) LogUtil.debug("encode conversion data " + encodedData);

        afFetcher = new ConversionRequest(encodedData);
        afFetcher.setListener(new LayerCallback(listener, CAMPAIGN_TAG));
        afFetcher.start();
    }

    public void fetchPayUserLayer(PayUserLayerDataListener listener) {
        if (listener == null) {
            LogUtil.error("PayUserLayerDataListener should not be null");
            return;
        }

        // There is no running check: each call starts a fresh request, and the field keeps only
        // the newest.
        payUserLayerFetcher = new PayUserLayerRequest();
        payUserLayerFetcher.setListener(new LayerCallback(listener, PAY_USER_LAYER_TAG));
        payUserLayerFetcher.start();
    }

    public void fetchAdUserLayer(UserAdLayerDataListener listener) {
        if (listener == null) {
            LogUtil.error("UserAdLayerDataListener should not be null");
            return;
        }

        // Same pattern as fetchPayUserLayer, with its own result tag.
        adLayerFetcher = new SignedRequest();
        adLayerFetcher.setListener(new LayerCallback(listener, AD_USER_LAYER_TAG));
        adLayerFetcher.start();
    }

    /**
     * Same checks and encoding as fetchCampaignData; only the request type and the result tag
     * differ.
     */
    public void fetchDlUserLayer(String conversionData, UserDlLayerDataListener listener) {
        if (listener == null) {
            LogUtil.error("UserDlLayerDataListener should not be null");
            return;
        }
        if (TextUtils.isEmpty(conversionData)) {
            LogUtil.error(MessageCodes.getMessage(90001));
            listener.onFail(MessageCodes.getMessage(90001));
            return;
        }

        if (!conversionData.contains("af_status")) {
            LogUtil.error(MessageCodes.getMessage(90002));
            listener.onFail(MessageCodes.getMessage(90002));
            return;
        }

        if (ALYSDKConstant.sDebugLog) LogUtil.debug("orignal conversion data " + conversionData);
        String encodedData = EventEncoder.encodeValue(conversionData);
        if (ALYSDKConstant.sDebugLog) LogUtil.debug("encode conversion data " + encodedData);

        userDlLayerFetcher = new UserDlLayerConversionData(encodedData);
        userDlLayerFetcher.setListener(new LayerCallback(listener, DL_USER_LAYER_TAG));
        userDlLayerFetcher.start();
    }

    public void fetchAbTestData(UserAbTestDataListener listener) {
        if (listener == null) {
            LogUtil.error("UserAbTestDataListener should not be null");
            return;
        }

        abTestFetcher = new AbTestInfoTask();
        // The DATA_KEY tag makes LayerCallback parse the reply with parseAbTestResponse instead of
        // parseLayerResponse.
        abTestFetcher.setListener(new LayerCallback(listener, DATA_KEY));
        abTestFetcher.startRequest();
    }

    /*
    * Only set afid for user and don't handle response
     */
    public void fetchAfId(String afid) {
        if (TextUtils.isEmpty(afid)) {
            LogUtil.error("afid should not be null");
            return;
        }

        // An idle fetcher is replaced by one for this afid; a call while one is running is dropped.
        if (afidFetcher == null || !afidFetcher.isRunning()) {
            afidFetcher = new AfidRequest(afid);

            afidFetcher.setListener(new HttpListener() {
                @Override
                public void onSuccess(String result, int httpcode) {
                    // The afid is stored only after the request succeeds, so a failed send leaves
                    // the earlier stored value in place.
                    ContextUtils.putString(ParamKeys.AFID_KEY, afid);
                }

                @Override
                public void onFailure(String result, int httpcode) {

                }
            });
            afidFetcher.startRequest();
        }
    }

    /*
    * Only set firebase id for user and don't handle response
     */
    public void fetchFirebaseId(String firebaseId) {
        // There is no empty check here. An idle fetcher is replaced by one for this id.
        if (firebaseIdFetcher == null || !firebaseIdFetcher.isRunning()) {
            firebaseIdFetcher = new FirebaseIdRequest(firebaseId);

            firebaseIdFetcher.setListener(new HttpListener() {
                @Override
                public void onSuccess(String result, int httpcode) {

                }

                @Override
                public void onFailure(String result, int httpcode) {

                }
            });
            firebaseIdFetcher.startRequest();
        }
    }

    @Override
    public void onConnectionChanged(boolean connted, boolean iswifi) {
        // Only the connect transition acts, and the wifi flag is not consulted. This method
        // restarts only the device-info and config requests.
        if (connted) {
            if (deviceInfoFetcher != null && !deviceInfoFetcher.isRunning()) {
                deviceInfoFetcher.start();
            }

            if (sdkConfigFetcher != null && !sdkConfigFetcher.isRunning()) {
                sdkConfigFetcher.start();
            }

        }
    }

    /**
     * Adapts an HttpListener reply to a DataResultListener. HTTP 200 goes to the parser chosen by
     * the tag; any other code, or any exception, including one thrown by the caller's onSuccess,
     * becomes onFail with a message code and detail.
     */
    private class LayerCallback implements HttpListener {
        private DataResultListener listener;
        private String layerTag;

        public LayerCallback(DataResultListener listener, String layerTag) {
            this.listener = listener;
            this.layerTag = layerTag;
        }

        @Override
        public void onSuccess(String result, int httpcode) {
            try {
                if (httpcode == 200) {
                    if (layerTag.equals(DATA_KEY)) {
                        parseAbTestResponse(result, listener);
                    } else {
                        parseLayerResponse(result, layerTag, listener);
                    }
                } else {
                    listener.onFail(MessageCodes.getMessage(30001) + " : " + httpcode);
                }
            } catch (Exception e) {
                listener.onFail(MessageCodes.getMessage(99999) + " : " + e.getMessage());
            }
        }

        @Override
        public void onFailure(String result, int httpcode) {
            // result is the text HttpFetcher supplied, which is empty after a failed request.
            listener.onFail(MessageCodes.getMessage(30001) + " code :" + httpcode + " : " + result);
        }
    }

    /**
     * Walks status, data, the layer tag and val in turn, and fails on the first missing step. For
     * example, a reply with status 200 and data {"PAY_USER_LAYER_OUT_V1":{"val":"3"}} gives
     * onSuccess("3") for that tag. data and the tag entry are read with getString and reparsed, so
     * each may be a nested object or a string holding JSON.
     */
    private void parseLayerResponse(String result, String layerTag, DataResultListener listener) throws JSONException {
        JSONObject response = new JSONObject(result);
        // optInt gives 0 for a missing or non-numeric status, which then fails as status 0.
        int statusCode = response.optInt(ParamKeys.KEY_RESPONSE_STATUS);
        if (statusCode != 200) {
            // error
            listener.onFail(MessageCodes.getMessage(30001) + " : " + statusCode);
            return;
        }

        if (!response.has(DATA_KEY)) {
            listener.onFail(MessageCodes.getMessage(90004));
            return;
        }

        JSONObject dataObj = new JSONObject(response.getString(DATA_KEY));
        if (!dataObj.has(layerTag)) {
            listener.onFail(MessageCodes.getMessage(90004));
            return;
        }

        JSONObject dataOut = new JSONObject(dataObj.getString(layerTag));
        if (!dataOut.has("val")) {
            listener.onFail(MessageCodes.getMessage(99999));
            return;
        }

        String val = dataOut.getString("val");
        listener.onSuccess(val);
    }

    private void parseAbTestResponse(String result, DataResultListener listener) throws JSONException {
        JSONObject response = new JSONObject(result);
        int statusCode = response.optInt(ParamKeys.KEY_RESPONSE_STATUS);
        if (statusCode != 200) {
            listener.onFail(MessageCodes.getMessage(30001) + " : " + statusCode);
            return;
        }

        if (!response.has(DATA_KEY)) {
            listener.onFail(MessageCodes.getMessage(90004));
            return;
        }

        JSONObject dataObj = new JSONObject(response.getString(DATA_KEY));
        // The whole data object is handed over as JSON text, not a single val.
        listener.onSuccess(dataObj.toString());

        // AbTestKeys.abTestValue is updated only after the listener has run, so the listener still
        // sees the previous value. A missing "ab" key keeps the previous value.
        String abTestResult = dataObj.optString("ab", AbTestKeys.abTestValue);
        AbTestKeys.abTestValue = abTestResult;
    }
}
