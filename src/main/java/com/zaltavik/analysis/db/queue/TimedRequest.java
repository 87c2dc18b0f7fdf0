/*
 * Carries a creation time in milliseconds; EventQueue skips requests made within 20 ms of its last
 * dispatch.
 */
package com.zaltavik.analysis.db.queue;

// 数据库请求封装（统一添加时间戳，用于时间间隔控制）
public class TimedRequest {
    public long timestamp;

    public static TimedRequest create() {
        TimedRequest request = new TimedRequest();
        request.timestamp = System.currentTimeMillis();
        return request;
    }
}
