/*
 * Reports progress nodes such as app open, registration and login to ZSController, logging each
 * node first. Both methods take the current batch id and differ only in the status flag (1 or 0)
 * and the message text.
 */
package com.solratec.zsopensdk;

import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

public class ZSProductReport {
    public static final int NODE_TYPE_OPEN_APP = 10;            //打开APP
    public static final int NODE_TYPE_REGIEST_START = 210;     //开始注册
    public static final int NODE_TYPE_REGIEST_RESULT = 220;      //注册结果
    public static final int NODE_TYPE_LOGIN_START = 230;        //开始登录
    public static final int NODE_TYPE_LOGIN_RESULT = 240;       //登录结果


    public static void reportSucc(int node, ZSActionType method) {
        ZSLog.info("ZSProductReport", method, "reportProduct nodeType: " + node);
        // The batch id is fetched on every call with false and passed straight through.
        String batchId = ZSController.getInstance().getProductReportBatchID(false);
        ZSController.getInstance().reportProduct(batchId, node, 1, "success", null, method);
    }

    public static void reportFail(int node, int errCode, ZSActionType method) {
        ZSLog.info("ZSProductReport", method, "reportProduct nodeType: " + node);
        String batchId = ZSController.getInstance().getProductReportBatchID(false);
        // The error code is carried only inside the message text, for example 1234 gives
        // "errorcode: 1234", and the status is 0.
        ZSController.getInstance().reportProduct(batchId, node, 0, "errorcode: " + errCode, null, method);
    }
}
