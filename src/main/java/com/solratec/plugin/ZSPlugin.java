/*
 * Singleton manager that creates plugin models, keeps them by type, and routes calls and Activity
 * lifecycle events to them. initApplication must run first. It parses the "plugin" property as
 * JSON, and for each type in ZSPluginPath's table it instantiates the class whose configuration
 * has status true, stores the model in pluginModelMaps and hands it its configuration.
 * callFunction tags each call with a dye id. Advert methods then go through callFunctionAD, which
 * unpacks arguments by position and calls ZSPluginAdvert directly; any other type has its model's
 * own callFunction invoked reflectively. Until initApplication succeeds, pluginModelMaps is empty,
 * so lookups find no model.
 */
package com.solratec.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.listener.IZSRewardVideoListener;
import com.solratec.opencore.ZSOpenCore;
import com.solratec.plugin.advert.ZSPluginAdvert;
import com.solratec.util.DyeUtil;
import com.solratec.util.ZSInvokeHelper;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZSPlugin {
    private static final String TAG = "ZSPlugin";
    /**
     * Holds the last Activity given to initActivity. loadAd passes it on, so calling loadAd before
     * initActivity passes null.
     */
    protected Activity mActivity;
    private static ZSPlugin zsPlugin;
    /**
     * Set by initApplication(Application). getPluginData and the per-model initApplication both
     * read it.
     */
    private Application mApplication;

    //plug 配置列表
    private JSONObject plugConfigObj;

    //存放 plugin 存放路径的集合
    private Map<String, String> pulgPathMap = new HashMap<>();

    /**
     * Lazily creates the single instance, taking the lock only while no instance exists yet.
     */
    public static ZSPlugin getInstance() {
        if (zsPlugin == null) {
            synchronized (ZSPlugin.class) {
                if (zsPlugin == null) {
                    zsPlugin = new ZSPlugin();
                }
            }
        }
        return zsPlugin;
    }

    //存放对象的 map
    private Map<String, BasePlugModel> pluginModelMaps = new HashMap<>();

    /**
     * Loads the type-to-class-path table once. Only types in this table can ever get a model.
     */
    private ZSPlugin() {
        pulgPathMap = ZSPluginPath.getPlugPath();
        Log.i(TAG,"pulgPathMap size :"+pulgPathMap.size());
    }

    /**
     * 初始化Application
     */
    public void initApplication(Application application) {
        logi("plug initApplication start...", ZSActionType.initApplication);
        mApplication = application;
        //解析 properties plugin 字段
        parseConfig(application, ZSActionType.initApplication);
        // Without parsed configuration no model is created, so later plugin calls return null or
        // do nothing.
        if (plugConfigObj == null) {
            loge("properties plugin json is null", ZSActionType.initApplication);
            return;
        }

        //把所有 plugin 的 Model 都 放到map中
        for (String plugModel : pulgPathMap.keySet()) {
            //创建 model 并添加到 map
            createModel(plugModel);
        }

        logi("plug initApplication  finish", ZSActionType.initApplication);
    }

    /**
     * 初始化Activity
     */
    public void initActivity(Activity activity) {
        mActivity = activity;
        logi("plugins initActivity starts", ZSActionType.initActivity);
        // Only models that were actually created receive the Activity. Iteration follows HashMap
        // order, so no order between plugins is guaranteed.
        for (String plugModel : pluginModelMaps.keySet()) {
            pluginModelMaps.get(plugModel).initActivity(activity);
        }
    }

    /************************广告操作相关    start  *********************************/
    /**
     * 获取 Plugin 广告操作对象
     */
    public ZSPluginAdvert getPluginAdvert() {
        // The cast assumes the model stored under "advert" is a ZSPluginAdvert. Returns null when
        // no advert model exists.
        return (ZSPluginAdvert) getModel("advert");
    }

    /**
     * 加载广告
     *
     * @param type     这里是广告类型：banner类型、视频类型或插屏类型
     */
    public void loadAd(String type) {
        ZSLog.info(TAG, "loadAd：" + type);

        //回调
        IZSOpenListenter listenter = new IZSOpenListenter() {
            @Override
            public void onSuccess(String msg) {
                ZSLog.info(TAG, "广告load成功：" + msg);
            }

            @Override
            public void onFailed(int msg) {
                ZSLog.info(TAG, "广告load失败：" + msg);
            }
        };

        // Type names map to advert methods: BannerExpressAd to loadBanner, TTRewardVideoAd to
        // loadVideo, and InteractionExpressAd to loadInteraction. Any other type does nothing, and
        // the listener only logs the result.
        if ("BannerExpressAd".equals(type)) {
            //banner通用广告加载
            ZSOpenCore.getInstance().callFunction("advert", "loadBanner", mActivity, listenter);
        } else if ("TTRewardVideoAd".equals(type)) {
            //激励视频预加载
            ZSOpenCore.getInstance().callFunction("advert", "loadVideo", mActivity, listenter);
        } else if ("InteractionExpressAd".equals(type)) {
            //插屏广告加载
            ZSOpenCore.getInstance().callFunction("advert", "loadInteraction", mActivity, listenter);
        }

    }

    /**
     * Only callFunction reaches this method, after it has found an advert model, and its result is
     * always discarded. Each branch checks a minimum argument count, casts the arguments by
     * position, wraps the caller's listener and calls the matching ZSPluginAdvert method. Unknown
     * method names fall through without any log or callback.
     */
    private void callFunctionAD(String modthodName, Object[] objects) {
        logi("callFunctionAD : " + modthodName, modthodName);
        if (objects.length < 1) {
            ZSLog.error(TAG, modthodName, "参数异常objects: " + objects.length);
            return;
        }
        // loadVideo expects (Activity, IZSOpenListenter).
        if ("loadVideo".equals(modthodName)) {
            if (objects.length < 2) {
                ZSLog.error(TAG, modthodName, "参数异常" + objects.length);
                return;
            }
            try {
                Activity activity = (Activity) objects[0];
                IZSOpenListenter listener = (IZSOpenListenter) objects[1];
                //包一层回调
                IZSOpenListenter middleMan = new IZSOpenListenter() {
                    @Override
                    public void onSuccess(String msg) {
                        listener.onSuccess(msg);
                    }

                    @Override
                    public void onFailed(int msg) {
                        listener.onFailed(msg);
                    }
                };
                if (isSupportPlugin("advert")) {
                    getPluginAdvert().loadVideo(activity, middleMan);
                } else {
                    middleMan.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
                }
            } catch (Exception e) {
                // A wrong argument type, or any exception from the advert call, ends here. The dye
                // id for this method is deleted, and no failure is reported to the listener from
                // this block.
                ZSLog.error(TAG, modthodName, "参数异常");
                DyeUtil.deleteDyeId(modthodName);
                e.printStackTrace();
            }
        } else if ("showVideo".equals(modthodName)) {
            // showVideo expects (String type, int autoLoad, Activity, IZSOpenListenter,
            // IZSRewardVideoListener), which is five arguments.
            if (objects.length < 5) {
                ZSLog.error(TAG, modthodName, "参数异常" + objects.length);
                return;
            }
            try {
                String type = (String) objects[0];
                // objects[1] must be an Integer. Any other boxed type, or null, throws into the
                // catch below.
                int autoLoad = (int) objects[1];
                Activity activity = (Activity) objects[2];
                IZSOpenListenter listener = (IZSOpenListenter) objects[3];
                //包一层回调
                IZSOpenListenter middleMan = new IZSOpenListenter() {
                    @Override
                    public void onSuccess(String msg) {
                        listener.onSuccess(msg);
                    }

                    @Override
                    public void onFailed(int msg) {
                        listener.onFailed(msg);
                    }
                };
                IZSRewardVideoListener videoListener = (IZSRewardVideoListener) objects[4];
                if (isSupportPlugin("advert")) {
                    getPluginAdvert().showVideo(type, autoLoad, activity, middleMan, videoListener);
                } else {
                    middleMan.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
                }
            } catch (Exception e) {
                ZSLog.error(TAG, modthodName, "参数异常");
                DyeUtil.deleteDyeId(modthodName);
                e.printStackTrace();
            }
        } else if ("loadBanner".equals(modthodName)) {
            // loadBanner expects (Activity, IZSOpenListenter).
            if (objects.length < 2) {
                ZSLog.error(TAG, modthodName, "参数异常" + objects.length);
                return;
            }
            try {
                Activity activity = (Activity) objects[0];
                IZSOpenListenter listener = (IZSOpenListenter) objects[1];
                //包一层回调
                IZSOpenListenter middleMan = new IZSOpenListenter() {
                    @Override
                    public void onSuccess(String msg) {
                        listener.onSuccess(msg);
                    }

                    @Override
                    public void onFailed(int msg) {
                        listener.onFailed(msg);
                    }
                };
                if (isSupportPlugin("advert")) {
                    getPluginAdvert().loadBanner(activity, middleMan);
                } else {
                    middleMan.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
                }
            } catch (Exception e) {
                ZSLog.error(TAG, modthodName, "参数异常");
                DyeUtil.deleteDyeId(modthodName);
                e.printStackTrace();
            }
        } else if ("showBanner".equals(modthodName)) {
            // showBanner expects (Activity, FrameLayout container, IZSOpenListenter).
            if (objects.length < 3) {
                ZSLog.error(TAG, modthodName, "参数异常" + objects.length);
                return;
            }
            try {
                Activity activity = (Activity) objects[0];
                FrameLayout adView = (FrameLayout) objects[1];
                IZSOpenListenter listener = (IZSOpenListenter) objects[2];
                //包一层回调
                IZSOpenListenter middleMan = new IZSOpenListenter() {
                    @Override
                    public void onSuccess(String msg) {
                        listener.onSuccess(msg);
                    }

                    @Override
                    public void onFailed(int msg) {
                        listener.onFailed(msg);
                    }
                };
                if (isSupportPlugin("advert")) {
                    getPluginAdvert().showBanner(activity, adView, middleMan);
                } else {
                    middleMan.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
                }
            } catch (Exception e) {
                ZSLog.error(TAG, modthodName, "参数异常");
                DyeUtil.deleteDyeId(modthodName);
                e.printStackTrace();
            }
        } else if ("loadInteraction".equals(modthodName)) {
            // loadInteraction expects (Activity, IZSOpenListenter).
            if (objects.length <  2) {
                ZSLog.error(TAG, modthodName, "参数异常" + objects.length);
                return;
            }
            try {
                Activity activity = (Activity) objects[0];
                IZSOpenListenter listener = (IZSOpenListenter) objects[1];
                //包一层回调
                IZSOpenListenter middleMan = new IZSOpenListenter() {
                    @Override
                    public void onSuccess(String msg) {
                        listener.onSuccess(msg);
                    }

                    @Override
                    public void onFailed(int msg) {
                        listener.onFailed(msg);
                    }
                };
                if (isSupportPlugin("advert")) {
                    getPluginAdvert().loadInteraction(activity, middleMan);
                } else {
                    middleMan.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
                }
            } catch (Exception e) {
                ZSLog.error(TAG, modthodName, "参数异常");
                DyeUtil.deleteDyeId(modthodName);
                e.printStackTrace();
            }
        } else if ("showInteraction".equals(modthodName)) {
            // showInteraction takes the same two arguments as loadInteraction.
            if (objects.length <  2) {
                ZSLog.error(TAG, modthodName, "参数异常" + objects.length);
                return;
            }
            try {
                Activity activity = (Activity) objects[0];
                IZSOpenListenter listener = (IZSOpenListenter) objects[1];
                //包一层回调
                IZSOpenListenter middleMan = new IZSOpenListenter() {
                    @Override
                    public void onSuccess(String msg) {
                        listener.onSuccess(msg);
                    }

                    @Override
                    public void onFailed(int msg) {
                        listener.onFailed(msg);
                    }
                };
                if (isSupportPlugin("advert")) {
                    getPluginAdvert().showInteraction(activity, middleMan);
                } else {
                    middleMan.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
                }
            } catch (Exception e) {
                ZSLog.error(TAG, modthodName, "参数异常");
                DyeUtil.deleteDyeId(modthodName);
                e.printStackTrace();
            }
        }
    }
    /************************广告操作相关    end  *********************************/


    /************************Plugin功能调用相关    start  *********************************/
    /**
     * 调用 Plugin 的功能
     */
    public Object callFunction(String type, String modthodName, Object[] objects) {
        //创建染色id
        String dyeId = DyeUtil.createDyeId(modthodName);
        // The dye id is registered as current before any other step, including the early returns
        // below.
        ZSLog.setCurrentDyeId(dyeId);
        // objects must be non-null, because its length is read here before any check.
        logi("callFunction [ type ]: " + type + "  [ modthodName ] : " + modthodName + " [ infos.length ]: " + objects.length, modthodName);
        BasePlugModel plugModel = getModel(type);
        if (plugModel == null) {
            loge("callFunction: getplugin model fail： " + type, modthodName);
            return null;
        }
        // Advert calls skip the functionMap check and always make this method return null. Any
        // other type must have the method registered in its model's functionMap first.
        if ("advert".equals(type)) {
            callFunctionAD(modthodName, objects);
        } else {
            if (!isSupportPluginFunction(type, modthodName)) {
                loge(type + " isSupportPluginFunction ：" + modthodName, modthodName);
                return null;
            }
            try {
                logi("callFunction: getplugin model : " + plugModel.getClass().getName(), modthodName);
                // Object[].class matches the varargs callFunction(String, Object...) declared in
                // BasePlugModel. getDeclaredMethod finds it only if the concrete model class
                // overrides it itself. invoke receives the name and the whole array as two
                // arguments, so the model gets objects unchanged.
                Class<?>[] paramClass = new Class[]{String.class, Object[].class};
                Method method = plugModel.getClass().getDeclaredMethod("callFunction", paramClass);
                return method.invoke(plugModel, modthodName, objects);
            } catch (Exception e) {
                // Lookup failures and exceptions thrown by the model's callFunction end here, and
                // the method returns null.
                e.printStackTrace();
            }
        }
        return null;
    }
    /************************Plugin功能调用相关    end  *********************************/

    /************************Activity回调相关    start  *********************************/
    /**
     * 从 map 中调用遍历所有对象 及 activity 对应的功能
     */
    public void onResume(Activity activity) {
        // Each lifecycle event goes to every created model in HashMap order. Every hook does
        // nothing unless the model overrides it.
        for (String plugModel : pluginModelMaps.keySet()) {
            pluginModelMaps.get(plugModel).onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (String plugModel : pluginModelMaps.keySet()) {
            pluginModelMaps.get(plugModel).onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (String plugModel : pluginModelMaps.keySet()) {
            pluginModelMaps.get(plugModel).onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (String plugModel : pluginModelMaps.keySet()) {
            pluginModelMaps.get(plugModel).onDestroy(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (String plugModel : pluginModelMaps.keySet()) {
            pluginModelMaps.get(plugModel).onNewIntent(activity, intent);
        }
    }

    public void onRestart(Activity activity) {
        for (String plugModel : pluginModelMaps.keySet()) {
            pluginModelMaps.get(plugModel).onRestart(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (String plugModel : pluginModelMaps.keySet()) {
            pluginModelMaps.get(plugModel).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (String plugModel : pluginModelMaps.keySet()) {
            pluginModelMaps.get(plugModel).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
    /************************Activity回调相关    end  ********************************/

    /**
     * 判断是否存在
     */
    public boolean isSupportPlugin(String type) {
        // True only for a type whose model was created: its path is known, its status is true and
        // construction succeeded.
        return getModel(type) != null;
    }

    /**
     * 判断该插件是否存在这么一个功能
     *
     * @return false: 不存在 true：存在
     */
    public boolean isSupportPluginFunction(String type, String Function) {
        BasePlugModel plugModel = getModel(type);
        if (plugModel == null) {
            return false;
        }
        return plugModel.isSupport(Function);
    }

    /**
     * 创建对象并放到 Map 集合中
     */
    private void createModel(String type) {
        //获取class
        String classPath = getPlugClassPath(type);
        // Types with no class path in ZSPluginPath's table are skipped.
        if (TextUtils.isEmpty(classPath)) {
            loge(type + " calss path get fail", ZSActionType.initApplication);
            return;
        }
        logi(type + " calss path get succ : " + classPath, ZSActionType.initApplication);
        //获取配置
        JSONObject pluginData = getPluginData(type, ZSActionType.initApplication);

        // advert is always treated as enabled, replacing whatever its configuration says. Its real
        // configuration is still read again and passed on in initApplication(type).
        if("advert".equals(type)){
            pluginData = new JSONObject();
            try {
                pluginData.put("status",true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Any other type without a configuration entry, or with configuration that cannot be
        // parsed, gets no model.
        if (pluginData == null) {
            return;
        }
        //判断是否使用
        if (!pluginData.optBoolean("status")) {
            // Reached when status is absent or false. optBoolean defaults to false, so only true
            // (or the string "true") enables the plugin.
            return;
        }
        // The type name is the only argument handed to ZSInvokeHelper.newInstance, matching the
        // single String parameter of BasePlugModel's constructor.
        Object[] objects = new Object[1];
        objects[0] = type;
        // The model is stored before initApplication(type) runs, because that method fetches it
        // back through getModel. If creation throws, nothing is stored.
        try {
            //创建对象
            BasePlugModel basePlugModel = (BasePlugModel) ZSInvokeHelper.newInstance(classPath, objects);
            //放入集合
            pluginModelMaps.put(type, basePlugModel);
            //调用每个类的 initApplication 方法
            initApplication(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定 Model 类
     */
    public BasePlugModel getModel(String type) {
        // Returns null for any type without a created model.
        return pluginModelMaps.get(type);
    }


    /**
     * 解析配置信息
     */
    public void parseConfig(Application application, ZSActionType functionName) {
        // Parsing happens only once. After a failure plugConfigObj stays null, so the next call
        // reads and parses the property again.
        if (plugConfigObj != null) {
            return;
        }
        // getPluginData passes mApplication, which is set only by initApplication(Application).
        String plugConfig = ZSProperties.getValue(application, "plugin", functionName);
        // An empty or missing property leaves plugConfigObj null, which makes initApplication
        // create no models.
        if (TextUtils.isEmpty(plugConfig)) {
            loge("properties plugin is null", functionName);
            return;
        }
        logi("properties plugin :" + plugConfig, functionName);
        try {
            //把字符串转要变成 json
            plugConfigObj = new JSONObject(plugConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取  plugin class 路径
     */
    private String getPlugClassPath(String plugName) {
        // Returns null for a type missing from the path table.
        return pulgPathMap.get(plugName);
    }

    /**
     * 调用每个类的 initApplication 方法
     */
    private void initApplication(String type) {
        try {
            // For advert this is the real configuration, not the forced status object, and it may
            // be null; the model receives it as it is.
            JSONObject jsonObject = getPluginData(type, ZSActionType.initApplication);
            if (jsonObject != null) {
                logi(type + " pluginData : " + jsonObject.toString(), ZSActionType.initApplication);
            }
            BasePlugModel plugModel = getModel(type);
            if (plugModel != null) {
                // mApplication is the Application that was given to the public initApplication.
                plugModel.initApplication(mApplication, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回  plugin 中 key 值为 type 的 json
     *
     * @return JSONObject 正常解析
     * null 不存在或解析异常
     */
    public JSONObject getPluginData(String type, ZSActionType functionName) {
        //解析 plugin 数据
        parseConfig(mApplication, functionName);
        if (plugConfigObj == null) {
            return null;
        }
        // optString returns a nested object's text as well as a plain string value, so both
        // {"advert":{...}} and {"advert":"{...}"} parse. A missing key gives an empty string and
        // therefore null.
        String typestring = plugConfigObj.optString(type);
        if (TextUtils.isEmpty(typestring)) {
            return null;
        }
        // If the value is not valid JSON, the stack trace is printed and null is returned.
        try {
            //把字符串转要变成 json
            return new JSONObject(typestring);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logging helpers tag each entry with ZSPlugin and with either the action type or the method
     * name.
     */
    private void loge(String log, ZSActionType actionType) {
        ZSLog.error(TAG, actionType, log);
    }

    private void loge(String log, String functionName) {
        ZSLog.error(TAG, functionName, log);
    }

    private void logi(String log, ZSActionType actionType) {
        ZSLog.info(TAG, actionType, log);
    }

    private void logi(String log, String functionName) {
        ZSLog.info(TAG, functionName, log);
    }
}
