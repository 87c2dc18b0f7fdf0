/*
 * Pairs an IZSOaidListenter with the ZSActionType it belongs to, so the two travel together. Both
 * come from the constructor, can be replaced later through the setters, and are never
 * null-checked.
 */
package com.solratec.model;

import com.solratec.listener.IZSOaidListenter;
import com.solratec.zslog.ZSActionType;

public class ZSOaidListenerInfo {

    private IZSOaidListenter mListener;
    private ZSActionType mActionType;

    public ZSOaidListenerInfo(IZSOaidListenter listener, ZSActionType actionType) {
        mListener = listener;
        mActionType = actionType;
    }

    public ZSActionType getActionType() {
        return mActionType;
    }

    public void setActionType(ZSActionType mActionType) {
        this.mActionType = mActionType;
    }

    public IZSOaidListenter getListener() {
        return mListener;
    }

    public void setListener(IZSOaidListenter mListener) {
        this.mListener = mListener;
    }
}
