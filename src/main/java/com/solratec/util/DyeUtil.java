/*
 * Keeps one current trace id per key, built as key + "_" + current milliseconds, e.g. "LOGIN_123".
 * The ZSActionType overloads use the enum name as key and share the map with the String overloads,
 * so both reach the same entries. Creating again for a key replaces its id; the delete methods
 * remove nothing.
 */
package com.solratec.util;

import com.solratec.zslog.ZSActionType;

import java.util.HashMap;

public class DyeUtil {
    private static HashMap<String,String> mDyeIdMap = new HashMap<>();
    public static String createDyeId(ZSActionType actionType){
        String dyeKey = actionType.name();
        final String dyeId = dyeKey + "_" + System.currentTimeMillis();
        mDyeIdMap.put(dyeKey,dyeId);
        return dyeId;
    }
    public static void deleteDyeId(ZSActionType actionType){
        //不做任何处理，已有的dyeId保留
    }

    public static String getDyeId(ZSActionType actionType){
        // Returns null when no id was ever created for this key.
        return mDyeIdMap.get(actionType.name());
    }

    public static String getDyeId(String dyeKey){
        return mDyeIdMap.get(dyeKey);
    }
    public static void deleteDyeId(String dyeKey){
        //不做任何处理，已有的dyeId保留
    }
    public static String createDyeId(String dyeKey){
        final String dyeId = dyeKey + "_" + System.currentTimeMillis();
        mDyeIdMap.put(dyeKey,dyeId);
        return dyeId;
    }

    public static String getDyeKey(String dyeId){
        if (dyeId.contains("_")){
            // The key is the text before the last "_", so "LOGIN_123" gives "LOGIN" and "a_b_123"
            // gives "a_b". An id without "_" gives "".
            return dyeId.substring(0, dyeId.lastIndexOf("_"));
        }
        return "";
    }
}
