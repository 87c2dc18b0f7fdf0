/*
 * Copies positional arguments into the parameter array for a reflective call, choosing each cast
 * by the declared parameter type's name. Each of the first paramTypes.length arguments is cast to
 * its registered type. Primitive names such as int use unboxing casts, so the argument must
 * already be the matching wrapper.
 */
package com.solratec.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.solratec.listener.IZSAppAdapter;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.plugin.advert.ZSAdReq;
import com.solratec.plugin.weibo.WBShareData;
import com.solratec.zslog.ZSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PluginTransformUtil {
    /**
     * Precondition: param and objects both hold at least paramTypes.length entries, which
     * callFunctionEX ensures. The same array that is passed in is filled and returned.
     */
    public static Object[] setMethodValue(Object[] param, Class[] paramTypes,String methodName, Object... objects) {
        for (int i = 0; i < paramTypes.length; i++) {
            // Class.getName gives "int" for a primitive and the fully qualified name for a class,
            // which is what the branches below compare against.
            String name = paramTypes[i].getName();
            ZSLog.info("PluginTransformUtil", methodName, "setMethodValue: " + name);
            if ("int".equals(name)) {
                // Casting an Object to int requires an Integer: a Long throws ClassCastException,
                // and null throws NullPointerException. The value is boxed again when stored.
                // Example: objects[i] = Integer 3 gives param[i] = 3.
                param[i] = (int) objects[i];
            } else if ("boolean".equals(name)) {
                param[i] = (boolean) objects[i];
            } else if ("double".equals(name)) {
                param[i] = (double) objects[i];
            } else if ("long".equals(name)) {
                param[i] = (long) objects[i];
            } else if ("java.lang.String".equals(name)) {
                param[i] = (String) objects[i];
            } else if ("org.json.JSONObject".equals(name)) {
                param[i] = (JSONObject) objects[i];
            } else if ("java.util.HashMap".equals(name)) {
                param[i] = (HashMap) objects[i];
            }  else if ("java.util.Map".equals(name)) {
                param[i] = (Map) objects[i];
            } else if ("android.app.Activity".equals(name)) {
                param[i] = (Activity) objects[i];
            }  else if ("android.app.Application".equals(name)) {
                param[i] = (Application) objects[i];
            } else if ("android.graphics.Bitmap".equals(name)) {
                param[i] = (Bitmap) objects[i];
            } else if ("com.solratec.listener.IZSAppAdapter".equals(name)) {
                param[i] = (IZSAppAdapter) objects[i];
            } else if ("java.util.ArrayList".equals(name)) {
                param[i] = (ArrayList) objects[i];
            }  else if ("java.lang.Boolean".equals(name)) {
                param[i] = (Boolean) objects[i];
            } else if ("android.os.Bundle".equals(name)) {
                param[i] = (Bundle) objects[i];
            } else if ("android.content.Intent".equals(name)) {
                param[i] = (Intent) objects[i];
            } else if ("java.util.List".equals(name)) {
                param[i] = (List) objects[i];
            }  else if ("com.solratec.plugin.weibo.WBShareData".equals(name)) {
                param[i] = (WBShareData) objects[i];
            } else if ("com.solratec.listener.IZSOpenListenter".equals(name)) {
                param[i] = (IZSOpenListenter) objects[i];
            } else if ("com.solratec.listener.IZSListener".equals(name)) {
                param[i] = (IZSListener) objects[i];
            }  else if ("com.solratec.plugin.advert.ZSAdReq".equals(name)) {
                param[i] = (ZSAdReq) objects[i];
            }
        }
        // A type name that matches no branch leaves param[i] as it was, which is null for the
        // fresh array built by callFunctionEX.
        return param;
    }
}
