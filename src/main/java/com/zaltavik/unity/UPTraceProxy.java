/*
 * Bridges a Unity game to an analytics, login and reporting SDK through static methods that Unity
 * calls. initTrace stores the Unity target object name and callback name, then finds the game
 * Activity, initializes ALYAnalysis and registers a user-id listener. Results from the SDK's
 * asynchronous calls are wrapped as JSON with a function name and a message. They reach Unity only
 * through a send-message method found by reflection on the Unity player object. Key/value data
 * from the game arrives as JSON shaped like {"array":[{"k":..,"v":..}]} and is turned into maps
 * for the SDK. The Activity, target names, player object and reflected method are static, so every
 * call shares them.
 */
package com.zaltavik.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.duration.DurationReport;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.sdk.ext.TaSdkHelper;
import com.zaltavik.zflog.ZFLogReport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPTraceProxy extends ActivityHolder {
    /**
     * These strings are the function values that Unity receives in each callback message, so
     * changing one changes what the game side sees.
     */
    public static final String ON_TASDK_INIT_FAIL = "OnTasdkInitFail";
    public static final String ON_AB_TEST_DATA_FAIL = "OnABTestDataFail";
    public static final String ON_TASDK_INIT_SUCCESS = "OnTasdkInitSuccess";
    public static final String ON_USER_AD_LAYER_FAIL = "OnUserAdLayerFail";
    public static final String ON_USER_DL_DATA_SUCCESS = "OnUserDLDataSuccess";
    public static final String ON_USER_DL_DATA_FAIL = "OnUserDLDataFail";
    public static final String ON_AB_TEST_DATA_SUCCESS = "OnABTestDataSuccess";
    public static final String ON_USER_AD_LAYER_SUCCESS = "OnUserAdLayerSuccess";
    public static final String ON_PAY_USER_LAYER_FAIL = "OnPayUserLayerFail";
    public static final String AF_ON_CONVERSION_DATA_FAIL = "AF_OnConversionDataFail";
    public static final String ON_PAY_USER_LAYER_SUCCESS = "OnPayUserLayerSuccess";
    public static final String AF_ON_CONVERSION_DATA_SUCCESS = "AF_OnConversionDataSuccess";

    /**
     * objectName and functionName are set only by initTrace, so Unity callbacks go nowhere
     * meaningful until it has run.
     */
    private static String objectName;
    private static String functionName;
    /**
     * sendMessageMethod and playerObject are set together, and only inside
     * findActivityFromUnityPlayer.
     */
    private static Method sendMessageMethod;
    private static Object playerObject;

    /**
     * Drops the message silently while sendMessageMethod is still null, so results that arrive
     * before the Unity player is found are lost. Unlike the instance sendUnityMessage, it leaves
     * out the cpadsid field and ignores that argument.
     */
    private static UnityMessageSender unityMessageSender=new UnityMessageSender() {
        @Override
        public void sendUnityMessage(String function,String message,String cpadsid) {
            if(sendMessageMethod!=null){
                JSONObject json=null;
                try{
                    json=new JSONObject();
                    json.put(ParamKeys.FUNCTION_KEY,function);
                    json.put(ParamKeys.MESSAGE_KEY,message);
                    String jsontext=json.toString();
                    // Calls the reflected method on the player object with the target object name,
                    // the callback name and the JSON text. Any failure, such as a wrong signature,
                    // is printed and swallowed.
                    sendMessageMethod.invoke(getPlayerObject(),objectName, functionName,jsontext);
                    logDebug(jsontext,ParamKeys.LOG_TAG);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The names are stored before initActivity so they are already in place when any callback
     * message is sent. If no Activity can be found, the SDK is not initialized and no listener is
     * registered, because of the early return below.
     */
    public static void initTrace(String gameName,String funname,String productId,String channelId,int zone){
        setObjectName(gameName);
        setFunctionName(funname);
        initActivity();
        if(getActivity()!=null){
            ALYAnalysis.initWithZone(getActivity(),productId,channelId,zone);
            Log.i("UPProxy ===>","---- unity iniAndroidSDK("+productId+","+channelId+","+zone+") Susscess-----");
        }else{
            Log.i("UPProxy ===>","---- unity iniAndroidSDK("+productId+","+channelId+","+zone+") Fail-----");
        }
        Activity gameActivity=getActivity();
        if(gameActivity==null)return;
        // Forwards the SDK's user-id result to Unity as OnTasdkInitSuccess or OnTasdkInitFail,
        // with the SDK string as the message.
        ALYAnalysis.registGetUserIdListener(new GetUerIdListener() {
            @Override
            public void onSuccess(String s) {
                logDebug(" Tasdk init  onSuccess ",s);
                unityMessageSender.sendUnityMessage(ON_TASDK_INIT_SUCCESS,s,"");
            }
            @Override
            public void onFail(String s) {
                logDebug(" Tasdk init  fail ",s);
                unityMessageSender.sendUnityMessage(ON_TASDK_INIT_FAIL,s,"");
            }
        });
    }

    /**
     * Nothing is logged when json is empty, unparseable or has no non-empty "array". Exceptions
     * are swallowed so a bad payload never reaches the Unity caller.
     */
    public static void logMap(String key,String json){
        if(!TextUtils.isEmpty(json)){
           try {
               Map<String, String> map=convertJsonToMap(json);
                if(map!=null){
                    ALYAnalysis.log(key,map);
                }
           }catch (Exception e){
           }
        }
    }

  /**
   * Example: {"array":[{"k":"level","v":"3"},{"k":"","v":"x"}]} gives {level=3}, because entries
   * with an empty key or value are skipped. A repeated key keeps its last value. optString turns a
   * number such as 3 into "3". The method returns null for empty input, a missing or empty array,
   * or any parse error. A non-object element makes getJSONObject throw, so the whole result is
   * lost. An array whose entries are all skipped returns an empty map, not null.
   */
  public static HashMap<String,String> convertJsonToMap(String json){
      if(!TextUtils.isEmpty(json)){
          try {
              JSONObject jsonOb=new JSONObject(json);
              JSONArray ary=jsonOb.optJSONArray("array");
              if(ary!=null&&ary.length()>0){
                  HashMap<String, String> data= new HashMap<String, String>();
                  for(int i=0;i<ary.length();i++){
                      JSONObject element=ary.getJSONObject(i);
                      String k=element.optString("k");
                      String v=element.optString("v");
                      if(!TextUtils.isEmpty(k)&&!TextUtils.isEmpty(v)){
                           data.put(k, v);
                      }
                  }
                  return data;
              }
          }catch (Exception e){
              e.printStackTrace();
          }
      }
      return null;
    }

  /**
   * Parses exactly like convertJsonToMap; the values are still Strings even though the map is
   * typed with Object.
   */
  public static HashMap<String,Object> jsonToMap(String json){
      if(!TextUtils.isEmpty(json)){
          try {
              JSONObject jsonOb=new JSONObject(json);
              JSONArray ary=jsonOb.optJSONArray("array");
              if(ary!=null&&ary.length()>0){
                  HashMap<String, Object> data= new HashMap<String, Object>();
                  for(int i=0;i<ary.length();i++){
                      JSONObject element=ary.getJSONObject(i);
                      String k=element.optString("k");
                      String v=element.optString("v");
                      if(!TextUtils.isEmpty(k)&&!TextUtils.isEmpty(v)){
                           data.put(k, v);
                      }
                  }
                  return data;
              }
          }catch (Exception e){
              e.printStackTrace();
          }
      }
      return null;
    }

    /**
     * The methods from here to getCustomerId pass their arguments straight to ALYAnalysis with no
     * checks.
     */
    public static void logString(String key,String data){
        ALYAnalysis.log(key,data);
    }
    public static void enalbeDebugMode(boolean isOpen){
        ALYAnalysis.enalbeDebugMode(isOpen);
    }
    public static void logKey(String key){
        ALYAnalysis.log(key);
    }
    public static void countKey(String key){
        ALYAnalysis.count(key);
    }
    public static void disableAccessPrivacyInformation(){
        ALYAnalysis.disableAccessPrivacyInformation();
    }
    public static void setCustomerId(String customerId){
        ALYAnalysis.setCustomerId(customerId);
    }	
	public static String getCustomerId(){
        return ALYAnalysis.getCustomerId();
    }	
	/**
	 * Tries to find the Activity lazily when none is held yet. It returns an empty string when
	 * still none is found; otherwise it asks the SDK using the application context.
	 */
	public static String getOpenId(){
        Activity gameActivity=getActivity();
        String openid="";
        if(gameActivity==null){
            initActivity();
            gameActivity=getActivity();
        }
        if(gameActivity==null)
        {
            Log.i("UPProxy ===>","Fail to Call getOpenId(), because of the activity object is not got.");
            return openid;
        }
        openid=ALYAnalysis.getOpenId(gameActivity.getApplicationContext());
        return openid;
    }
	
	/**
	 * The Activity only gates the call, since the SDK's getUserId takes no context. An empty
	 * string means no Activity could be found.
	 */
	public static String getUserId(){
        Activity gameActivity=getActivity();
        String userId="";
        if(gameActivity==null){
            initActivity();
            gameActivity=getActivity();
            if(gameActivity==null)
            {
                Log.i("UPProxy ===>","Fail to Call getUserId(), because of the activity object is not got.");
                return "";
            }
        }
        userId=ALYAnalysis.getUserId();
        return userId;
    }


    /**
     * The purchase reports below pass through to ZFLogReport. The variants that take extra data
     * convert it with convertJsonToMap, so empty or invalid json reaches the report as a null map.
     */
    public static void logReportWithServer(String gameAccountId,String gameAccountServer,String iabPurchaseOriginalJson,String iabPurchaseSignature){
        ZFLogReport.logReportWithServer(gameAccountId,gameAccountServer,iabPurchaseOriginalJson,iabPurchaseSignature);
    }

    public static void logReportWithServerAndExtraJson(String gameAccountId,String gameAccountServer,String iabPurchaseOriginalJson,String iabPurchaseSignature,String json){
        ZFLogReport.logReportWithServerAndExtraMap(gameAccountId,gameAccountServer,iabPurchaseOriginalJson,iabPurchaseSignature,convertJsonToMap(json));
    }

    public static void logReport(String gameAccountId,String iabPurchaseOriginalJson,String iabPurchaseSignature){
        ZFLogReport.logReport(gameAccountId,iabPurchaseOriginalJson,iabPurchaseSignature);
    }

    public static void logReportWithExtraJson(String gameAccountId,String iabPurchaseOriginalJson,String iabPurchaseSignature,String json){
        ZFLogReport.logReportWithExtraMap(gameAccountId,iabPurchaseOriginalJson,iabPurchaseSignature,convertJsonToMap(json));
    }
    public static void guestLogin(String playerId){
        ALYLogin.guestLogin(playerId);
    }

    public static void commonLogin(String type,String playerid,String openToken){
        ALYLogin.commonLogin(type,playerid,openToken);
    }

 /**
  * The extra json is converted with convertJsonToMap and may arrive at ALYLogin as null.
  */
 public static void commonLogin(String type,String playerid,String openToken,String json){
        ALYLogin.commonLogin(type,playerid,openToken,convertJsonToMap(json));
    }

    public static void huaWeiLoginNonAuth(String appId, String cpId, String gameServerId, String playerId) {
        ALYLogin.huaWeiLoginNonAuth(appId,cpId,gameServerId,playerId);
    }

	public static void huaWeiLogin(String appId, String cpId, String gameServerId, String playerId, String playerSSign, String playerLevel, String ts, String diplayName) {
        ALYLogin.huaWeiLogin(appId,cpId,gameServerId,playerId,playerSSign,playerLevel,ts,diplayName);
    }

    public static void facebookLogin(String playerId,String openId,String openToken ){
        ALYLogin.facebookLogin(playerId,openId,openToken);
    }

    public static void initReport(String severName,
                                   String serverZone, String uId,
                                   String ggId)
    {
        DurationReport.initReport(severName,serverZone,uId,ggId);
    }
    public static void onAppPause(){
        DurationReport.onAppPause();
    }
    public static void onAppResume(){
        DurationReport.onAppResume();
    }

    /**
     * Unity passes the Twitter id as text. An empty, non-numeric or out-of-range string, such as
     * "abc" or "99999999999999999999", leaves twitterId at 0L; "123" becomes 123L.
     */
    public static void twitterLogin(String playerId, String twitterIdString,String twitterUserName,String twitterAuthToken){
        long twitterId=0L;
        if(!TextUtils.isEmpty(twitterIdString)){
            try{
               twitterId=Long.parseLong(twitterIdString);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        ALYLogin.twitterLogin(playerId,twitterId,twitterUserName,twitterAuthToken);
    }

    public static void portalLogin(String playerId,String portalId){
        ALYLogin.portalLogin(playerId,portalId);
    }

    public static void setAFId(String afid){
        ALYAnalysis.setAFId(afid);
    }

	public static void setFirebaseId(String firebaseId){
		ALYAnalysis.setFirebaseId(firebaseId);
	}

    /**
     * As with the other extra-data variants, the map is null when json is empty or has no usable
     * entries.
     */
    public static void loginWithAASDK(String loginType,String gameAccountId,String ggid,String loginToken,String json){
        ALYLogin.loginWithAASDK(loginType,gameAccountId,ggid,loginToken,convertJsonToMap(json));
    }

    /**
     * The Unity-player lookup runs first because it is the only path that also records the
     * send-message method and player object. The fallback getCurrentActivity supplies an Activity
     * without them, so Unity callbacks stay disabled in that case. Once an Activity is held,
     * neither step runs again.
     */
    private static void initActivity(){
        if(getActivity()==null){
            findActivityFromUnityPlayer();
        }
        if(getActivity()==null){
           setActivity(getCurrentActivity());
        }
    }
    /**
     * Works in three steps. First it reads the static Activity field of the Unity player class.
     * Next it finds the player instance held in a field of the Activity. Last it finds the
     * send-message method on that instance. Any exception ends the whole lookup, and it is printed
     * and swallowed.
     */
    private static void findActivityFromUnityPlayer(){
        try{
            Field activityField=null;
            Class<?> unityPlayerClass=null;
            if(unityPlayerClass==null){
                unityPlayerClass=Class.forName(ParamKeys.UNITY_PLAYER_CLASS);
            }
            if(unityPlayerClass!=null){
                Field currentActivityField=unityPlayerClass.getDeclaredField(ParamKeys.UNITY_PLAYER_FIELD);
                currentActivityField.setAccessible(true);
                Object o= currentActivityField.get(null);
                // When the named static field does not hold an Activity, the first declared field
                // whose type name equals ACTIVITY_TYPE_NAME is read statically instead. That value
                // may be null, which leaves the Activity unset.
                if(o==null|| !(o instanceof Activity)){
                    Field[] fs=unityPlayerClass.getDeclaredFields();
                    if(fs!=null){
                        for(Field f:fs){
                            String typename=f.getType().getName();
                            if(typename.equals(ParamKeys.ACTIVITY_TYPE_NAME)){
                                activityField=f;
                                activityField.setAccessible(true);
                                // get(null) works only for a static field; on an instance field it
                                // throws and ends the lookup through the outer catch.
                                o= activityField.get(null);
                                setActivity((Activity)o);
                                break;
                            }
                        }
                    }
                }else{
                    setActivity((Activity)o);
                }

                Activity gameActivity =getActivity();
                if(gameActivity !=null) {
                    Object unityPlayerObject=null;
                    // every class up the hierarchy is scanned; a later match replaces an earlier one
                    for(Class<?> acls = gameActivity.getClass(); acls !=null; acls = acls.getSuperclass()){
                        try{
                            Field[] flds = acls.getDeclaredFields();
                            if(flds!=null){
                               for(Field f:flds){
                                 String typename=f.getType().getName();
                                 if(ParamKeys.UNITY_PLAYER_CLASS.equals(typename)){
                                    f.setAccessible(true);
                                    // The field is read from the Activity instance itself, so a
                                    // null value here also leaves callbacks disabled.
                                    unityPlayerObject=f.get(gameActivity);
                                    break;
                                 }
                               }
                            }
                        }catch (Throwable e){e.printStackTrace();}
                    }
                    if(unityPlayerObject!=null){
                        // getDeclaredMethods sees only methods declared on the player's runtime
                        // class, not inherited ones. The first method with a matching name is
                        // taken whatever its parameters, while the senders always invoke it with
                        // three String arguments.
                        Method[] ms=unityPlayerObject.getClass().getDeclaredMethods();
                        if(ms!=null){
                            Method sendMessageMethod=null;
                            for(Method m:ms){
                                String name=m.getName();
                                if(name.equals(ParamKeys.SEND_MESSAGE_METHOD_NAME)){
                                    sendMessageMethod=m;
                                    break;
                                }
                            }
                            if(sendMessageMethod!=null){
                                // The method and the player object are stored only as a pair, so
                                // the static sender never holds a method without its target.
                                sendMessageMethod.setAccessible(true);
                                setSendMessageMethod(sendMessageMethod);
                                setPlayerObject(unityPlayerObject);
                            }
                        }
                    }
                }

            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    private static Object getPlayerObject() {
        return playerObject;
    }

    private static void setObjectName(String objectName) {
        UPTraceProxy.objectName = objectName;
    }

    private static String getObjectName() {
        return objectName;
    }

    private static void setFunctionName(String functionName) {
        UPTraceProxy.functionName = functionName;
    }

    private static void setPlayerObject(Object playerObject) {
        UPTraceProxy.playerObject = playerObject;
    }

    private static void setSendMessageMethod(Method sendMessageMethod) {
        UPTraceProxy.sendMessageMethod = sendMessageMethod;
    }

    private static Method getSendMessageMethod(){return sendMessageMethod;}

    /**
     * Builds the same message as the static sender but also adds the cpadsid value under
     * CPADSID_KEY.
     */
    private void sendUnityMessage(String function,String message,String cpadsid){
        Method unitySendMessageMethod=getSendMessageMethod();
        if(unitySendMessageMethod!=null){
            JSONObject json=null;
            try{
                json=new JSONObject();
                json.put(ParamKeys.FUNCTION_KEY,function);
                json.put(ParamKeys.MESSAGE_KEY,message);
                json.put(ParamKeys.CPADSID_KEY,cpadsid);
                String jsontext=json.toString();
                unitySendMessageMethod.invoke(getPlayerObject(),getObjectName(), functionName,jsontext);
                logDebug(jsontext,ParamKeys.LOG_TAG);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }
    /**
     * 是否有class
     *
     * @param className 类名
     * @return 是否有
     */

    public static boolean hasClass(String className) {
        // Catching Throwable also turns linkage errors during class loading into false, not just
        // ClassNotFoundException.
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns silently when there is no Activity. It logs a warning and returns when productId or
     * channelId is empty, or when the helper class cannot be loaded, and checks them in that
     * order.
     */
    public static void showHelper(String productId, String channelId) {
        initActivity();
        Activity gameActivity=getActivity();
        if(gameActivity==null){
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            logWarning("UPProxy ===>"," productId incorrect");
            return;
        }

        if (TextUtils.isEmpty(channelId)) {
            logWarning("UPProxy ===>", " channelId incorrect");
            return;
        }
        String helperClassName="com.zaltavik.sdk.ext.TaSdkHelper";
        if (!hasClass(helperClassName)) {
            logWarning("UPProxy ===>", "no tasdkhelper");
            return;
        }
        TaSdkHelper.showHepler(gameActivity, productId, channelId);

    }

    public static void getABTestData(){
        initActivity();
        Activity gameActivity=getActivity();
        if(gameActivity==null){
            return;
        }
        // Forwards the A/B test result string to Unity as OnABTestDataSuccess or OnABTestDataFail.
        ALYAnalysis.getUserABTestData(new UserAbTestDataListener(){
            @Override
            public void onSuccess(String data) {
                unityMessageSender.sendUnityMessage(ON_AB_TEST_DATA_SUCCESS,data,"");
            }
            @Override
            public void onFail(String result) {
                unityMessageSender.sendUnityMessage(ON_AB_TEST_DATA_FAIL,result,"");
            }
            });
    }

    public static void getDLData(String json){
        initActivity();
        Activity gameActivity=getActivity();
        if(gameActivity==null){
            return;
        }
        // The SDK below receives the raw json string, not a map. A parse failure here is swallowed
        // and does not stop the request.
        if(!TextUtils.isEmpty(json)){
           try {
               jsonToMap(json);
           }catch (Exception e){
           }
        }
        // Results are forwarded as OnUserDLDataSuccess or OnUserDLDataFail.
        ALYAnalysis.getDLData(json,new UserDlLayerDataListener(){
            @Override
            public void onSuccess(String data) {
                unityMessageSender.sendUnityMessage(ON_USER_DL_DATA_SUCCESS,data,"");
            }
            @Override
            public void onFail(String result) {
                unityMessageSender.sendUnityMessage(ON_USER_DL_DATA_FAIL,result,"");
            }
            });
    }

    public static void getConversionData(String json){
        initActivity();
        Activity gameActivity=getActivity();
        if(gameActivity==null){
            return;
        }
        // As in getDLData, parse failures are swallowed and the SDK receives the original json
        // string, even when it is empty.
        if(!TextUtils.isEmpty(json)){
           try {
               jsonToMap(json);
           }catch (Exception e){
           }
        }
        // Results are forwarded as AF_OnConversionDataSuccess or AF_OnConversionDataFail.
        ALYAnalysis.getConversionData(json,new AFConversionDataResultListener(){
            @Override
            public void onSuccess(String data) {
                unityMessageSender.sendUnityMessage(AF_ON_CONVERSION_DATA_SUCCESS,data,"");
            }
            @Override
            public void onFail(String result) {
                unityMessageSender.sendUnityMessage(AF_ON_CONVERSION_DATA_FAIL,result,"");
            }
            });
    }


    public static void getPayUserLayer(){
        initActivity();
        Activity gameActivity=getActivity();
        if(gameActivity==null){
            return;
        }
        // Results are forwarded as OnPayUserLayerSuccess or OnPayUserLayerFail.
        ALYAnalysis.getPayUserLayerData(new PayUserLayerDataListener(){
            @Override
            public void onSuccess(String data) {
                logDebug(" getPayUserLayer onSuccess ",data);
                unityMessageSender.sendUnityMessage(ON_PAY_USER_LAYER_SUCCESS,data,"");
            }
            @Override
            public void onFail(String result) {
                logDebug(" getPayUserLayer onFail ",result);
                unityMessageSender.sendUnityMessage(ON_PAY_USER_LAYER_FAIL,result,"");
            }
         });
    }

    public static void getUserAdLayer(){
        initActivity();
        Activity gameActivity=getActivity();
        if(gameActivity==null){
            return;
        }
        // Results are forwarded as OnUserAdLayerSuccess or OnUserAdLayerFail.
        ALYAnalysis.getUserAdLayerData(new UserAdLayerDataListener(){
            @Override
            public void onSuccess(String data) {
                logDebug(" getUserAdLayer onSuccess ",data);
                unityMessageSender.sendUnityMessage(ON_USER_AD_LAYER_SUCCESS,data,"");
            }
            @Override
            public void onFail(String result) {
                logDebug(" getUserAdLayer onFail ",result);
                unityMessageSender.sendUnityMessage(ON_USER_AD_LAYER_FAIL,result,"");
            }
         });
    }
	
	/**
	 * The body is empty, so every logDebug call in this class, including those after each Unity
	 * send, has no effect.
	 */
	private static void logDebug(String msg,String tag){
    }
	
	
}
