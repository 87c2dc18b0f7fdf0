package com.zaltavik.analysis.event;

import android.text.TextUtils;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.database.order.DbOrder;
import com.zaltavik.analysis.database.order.DbOrderType;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.codec.PayloadCodec;

import java.util.List;
import java.util.Map;

// 事件编码器：负责将事件组装为数据库所需格式
public class EventEncoder {

    // 字符串编码（超长时返回null）
    public static String encodeValue(String rawValue) {
        if (rawValue.length() > 0x00008000) {
            return null; // 长度超过32768个字符不编码
        }
        return PayloadCodec.encode(rawValue);
    }

    // 单级Map编码
    public static String encodeMap(Map<String, String> dict) {
        if (dict == null || dict.isEmpty()) {
            return null;
        }
        try {
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            for (Map.Entry<String, String> entry : dict.entrySet()) {
                String key = entry.getKey();
                String val = escapeField(entry.getValue(), 2);
                builder.append(key).append(':').append(val).append('`');
            }
            builder.deleteCharAt(builder.length() - 1); // 删除最后一个'`'
            builder.append(']');
            return encodeValue(builder.toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 二级Map编码
    public static String encodeMapList(List<Map<String, String>> outer) {
        StringBuilder outerBuilder = new StringBuilder();
        outerBuilder.append('[');
        for (Map<String, String> dict : outer) {
            StringBuilder inner = new StringBuilder();
            for (Map.Entry<String, String> entry : dict.entrySet()) {
                String key = entry.getKey();
                String val = escapeField(entry.getValue(), 2);
                inner.append(key).append(':').append(val).append('`');
            }
            if (inner.length() > 0) {
                inner.deleteCharAt(inner.length() - 1);
            }
            outerBuilder.append(inner.toString()).append('^');
        }
        outerBuilder.append(']');
        return encodeValue(outerBuilder.toString().trim());
    }

    // 对字段进行转义和清理
    private static String escapeField(String raw, int level) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        try {
            if (level == 1 || level == 4) {
                // 简单清理：只替换空格、逗号和引号
                return raw.replace(' ', '_').replace(',', '_').replace('\'', '_').replace('"', '_');
            } else {
                return raw.replace(' ', '_').replace('^', '_').replace('`', '_')
                          .replace('[', '_').replace(']', '_').replace(',', '_')
                          .replace(':', '_').replace(';', '_').replace('\'', '_')
                          .replace('"', '_');
            }
        } catch (Throwable ignore) {
            return "";
        }
    }

    // 优先级代码映射
    private static int levelCode(EventLevel level) {
        if (level == EventLevel.ALYEventLevel_Low_Prority) {
            return 1;
        } else if (level == EventLevel.ALYEventLevel_Mid_Prority) {
            return 2;
        } else {
            return 3;
        }
    }

    // 拼装事件字符串（字段以\u0001分隔，以';'结尾）
    private static String buildEventString(int net, int eventCode, long time, String customKey,
                                          String customVal, String extraJson, String msgKey) {
        StringBuilder sb = new StringBuilder();
        String safeVal = (customVal == null) ? "" : customVal;
        String safeExtra = (extraJson == null) ? "" : extraJson;

        sb.append(String.valueOf(net)).append("\u0001");
        sb.append(String.valueOf(eventCode)).append("\u0001");
        sb.append(String.valueOf(time)).append("\u0001");
        sb.append(customKey).append("\u0001");
        sb.append(safeVal).append("\u0001");
        sb.append(safeExtra);
        if (msgKey != null) {
            sb.append("\u0001").append(msgKey);
        }
        sb.append(';');
        return sb.toString();
    }

    // 创建完整事件对象
    public static Event createEvent(String key, int eventType, EventLevel level, String rawValue) {
        Event event = new Event();
        int net = DeviceUtils.getNetworkType(AnalysisController.getInstance().getContext());

        String extra = "";
        if (AnalysisController.getInstance().getSdkConfig() != null) {
            // 编码全局扩展字段
            extra = encodeMap(AnalysisController.getInstance().getSdkConfig().extra);
        }

        event.msgKey = DeviceUtils.generateMsgKey();
        event.key = key;
        String eventStr = buildEventString(
                net,
                eventType,
                System.currentTimeMillis(),
                key,
                rawValue == null ? "" : rawValue,
                extra,
                event.msgKey
        );
        event.value = eventStr;
        event.sendState = 1;
        event.level = levelCode(level);
        event.time = System.currentTimeMillis(); // 设置时间字段
        return event;
    }

    // 构建插入订单
    public static DbOrder buildOrder(Event event) {
        DbOrder order = new DbOrder();
        order.type = DbOrderType.ALYDBOrderTypeInsertData;

        // 兜底所有参数
        if (event.msgKey == null) event.msgKey = "";
        if (event.sendState != 1) event.sendState = 1;
        if (event.time == 0) event.time = System.currentTimeMillis();

        order.sql = ParamKeys.SQL_INSERT_PREFIX + ParamKeys.TABLE_NAME + ParamKeys.SQL_VALUES_PREFIX
                + escapeSql(event.key) + "'," +
                event.sendState + "," +
                "'" + escapeSql(event.value) + "'," +
                "'" + escapeSql(event.msgKey) + "'," +
                event.level + "," +
                event.time + ")";

        order.table = ParamKeys.TABLE_NAME;
        return order;
    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSql(String text) {
        return text == null ? null : text.replace("'", "''");
    }
}
