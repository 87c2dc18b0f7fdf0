/*
 * Abstract base for every plugin model. The constructor records the model type, switches the log
 * tag to the runtime subclass name, and has the subclass fill functionMap with the methods it
 * exposes and their parameter types. callFunctionEX uses that map to find a method by name,
 * convert the loose argument list through PluginTransformUtil.setMethodValue, and invoke the
 * method reflectively on this object. The lifecycle hooks are empty, so a subclass overrides only
 * the ones it needs; ZSPlugin forwards Activity events to them.
 */
package com.solratec.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class BasePlugModel {

    protected String TAG = "BasePlugModel";
    protected Activity mActivity;

    protected String myModelType = "";
    protected String mVersion = "";
    /**
     * Keys are callable method names and values are their exact parameter types. isSupport and
     * callFunctionEX read only this map, so they cannot reach a method that is not registered
     * here.
     */
    protected HashMap<String, Class[]> functionMap = new HashMap<>();


    //初始化
    public BasePlugModel(String myModelType) {
        // The log tag becomes the concrete subclass name. For example, a subclass named AdModel
        // logs under "AdModel".
        TAG = getClass().getSimpleName();


        this.myModelType = myModelType;

        // This runs inside the base constructor. functionMap is already initialized at this point,
        // but the subclass's own field initializers have not run yet, so setFunctionMap must not
        // depend on them.
        setFunctionMap();
    }

    //设置支持方法列表
    protected abstract void setFunctionMap();


    //初始化application
    public abstract void initApplication(Application application, JSONObject pluginData);

    //初始化 activity
    public abstract void initActivity(Activity activity);

    //解析插件配置数据
    protected abstract void parseData(JSONObject pluginData);


    /**
     * Returns null when the name is not registered or when the call fails. Extra arguments beyond
     * the registered count are ignored, and fewer arguments throw. Example: with {String, int}
     * registered, calling with ("a", 2) invokes name("a", 2).
     */
    protected Object callFunctionEX(String methodName, Object... objects) {
        Class[] paramTypes = functionMap.get(methodName);
        if (paramTypes == null) {
            loge("function name is not exeist functionMap :" + methodName);
            return null;
        }

        //param length error
        if (objects.length < paramTypes.length) {
            loge(methodName + " param length error,need " + paramTypes.length + "  param, now length is " + objects.length);
            throw new RuntimeException(methodName + " param length error,need " + paramTypes.length + "  param, now length is " + objects.length);
        }

        try {
            Object[] param = new Object[paramTypes.length];
            param = PluginTransformUtil.setMethodValue(param, paramTypes,methodName,objects);
            // getDeclaredMethod searches only the runtime class itself, so the method must be
            // declared in the concrete subclass and not inherited.
            Method method = getClass().getDeclaredMethod(methodName, paramTypes);
            return method.invoke(this, param);

        } catch (Exception e) {
            // Cast errors from setMethodValue end here, as do exceptions from the target method,
            // which invoke wraps; all of them lead to a null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断该 Model 是否支持此功能
     */
    public boolean isSupport(String methodName) {
        // With no registered methods, nothing is supported.
        if (functionMap == null || functionMap.size() == 0) {
            return false;
        }
        return functionMap.get(methodName) != null;
    }

    public abstract Object callFunction(String methodName, Object... objects);

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void loge(String log, ZSActionType actionType) {
        ZSLog.error(TAG, actionType, log);
    }

    protected void loge(String log, String functionName) {
        ZSLog.error(TAG, functionName, log);
    }

    protected void logi(String log, ZSActionType actionType) {
        ZSLog.info(TAG, actionType, log);
    }

    protected void logi(String log, String functionName) {
        ZSLog.info(TAG, functionName, log);
    }

    protected void loge(String log) {
        ZSLog.error(TAG, log);
    }

    protected void logi(String log) {
        ZSLog.info(TAG, log);
    }

    protected void logw(String log) {
        ZSLog.warning(TAG, log);
    }
}
