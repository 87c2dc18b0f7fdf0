/*
 * Parses a JSON reply and treats an explicit "success": false as a failure carrying its "code".
 * Otherwise it forwards the "data" field to an optional wrapped callback. A Bundle holds the tag
 * and an action-type ordinal, which getActionType turns into the label for log entries. Subclasses
 * can override doSuccessCall to handle the whole parsed object.
 */
package com.solratec.listener;

import android.os.Bundle;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import org.json.JSONObject;

public class IZSHttpListenter implements IZSOpenListenter {

    public static final String ACTION_TYPE_KEY = "ZSActionTypeKey";
    protected int msgTag = 0;
    private String TAG = "IZSHttpListenter";
    protected IZSOpenListenter mCallBack;
    /**
     * Always contains "tag" set to msgTag, because both the constructor and setBoudle write it.
     */
    private Bundle boudle = null;

    public IZSHttpListenter(int msgTag, IZSOpenListenter mCallBack) {
        this.msgTag = msgTag;
        this.mCallBack = mCallBack;
        boudle = new Bundle();
        boudle.putInt("tag", msgTag);
    }

    /**
     * With no callback, results are only logged.
     */
    public IZSHttpListenter(int msgTag) {
        this(msgTag, null);
    }

    public int getTag() {
        return msgTag;
    }

    /**
     * 成功的json
     */
    @Override
    public void onSuccess(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            ZSActionType actionType = getActionType();
            ZSLog.info(TAG, actionType, "onSuccess: " + json);

            // A reply without "success" counts as success; on failure a missing code becomes 0 and
            // a missing error becomes "".
            boolean success = jsonObject.optBoolean("success", true);
            if (!success) {
                int code = jsonObject.optInt("code");
                String error = jsonObject.optString("error");
                //解析结果信息
                ZSLog.error(TAG, actionType, " result code :" + code);
                ZSLog.error(TAG, actionType, " result error :" + error);
                onFailed(code);
            } else {
                doSuccessCall(jsonObject);
            }
        } catch (Exception e) {
            // Catches bad JSON, an invalid action-type ordinal, and exceptions thrown by
            // doSuccessCall or the wrapped callback, and turns all of them into
            // ERR_EXCEPTION_FAIL.
            e.printStackTrace();
            onFailed(ZSCodeConstants.ERR_EXCEPTION_FAIL);
        }

    }

    public void doSuccessCall(JSONObject jsonObject) {
        // optString yields "" when "data" is missing, and a nested object or array arrives as its
        // JSON text.
        if (mCallBack != null)
            mCallBack.onSuccess(jsonObject.optString("data"));
    }

    @Override
    public void onFailed(int code) {
        ZSLog.error(TAG, getActionType(), "onFailed: " + code);
        if (mCallBack != null)
            mCallBack.onFailed(code);
    }

    public Bundle getBoudle() {
        return boudle;
    }

    public ZSActionType getActionType() {
        // Bundle.getInt returns 0 for a missing key, so the default is the first ZSActionType
        // constant; an ordinal out of range throws ArrayIndexOutOfBoundsException.
        int position = getBoudle().getInt(ACTION_TYPE_KEY);
        return ZSActionType.values()[position];
    }

    public void setBoudle(Bundle boudle) {
        // Writes the tag into the caller's bundle itself, and a null bundle throws a
        // NullPointerException.
        this.boudle = boudle;
        this.boudle.putInt("tag", msgTag);
    }
}
