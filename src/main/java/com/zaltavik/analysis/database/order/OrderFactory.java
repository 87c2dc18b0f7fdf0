/*
 * Builds DbOrder objects for the database worker by setting the sql, table, type, callback and obj
 * fields each kind needs. The type chosen decides which worker branch runs the order.
 */
package com.zaltavik.analysis.database.order;

/**
 * 数据库操作单构造
 */
public class OrderFactory {
    public static DbOrder createQuery(String sql, String tableName, DbOrderCallback cb) {
        DbOrder order = new DbOrder();
        // Only insert batches use the table for observer notifications. The query branch ignores
        // it.
        order.table = tableName;
        order.sql = sql;
        order.type = DbOrderType.ALYDBOrderTypeQueryData;
        order.callback = cb;
        return order;
    }

    /**
     * Carries no SQL. The worker passes the open database to callback.execute on its own
     * thread.
     */
    public static DbOrder createVoidCall(DbOrderCallback callback, Object obj) {
        DbOrder order = new DbOrder();
        order.type = DbOrderType.ALYDBOrderTypeExeVoidCall;
        order.callback = callback;
        order.obj = obj;
        return order;
    }

    public static DbOrder createSql(String sql, DbOrderType type) {
        DbOrder order = new DbOrder();
        // No callback is set, so the order's completion is not reported. The worker runs this SQL
        // only for insert batches, plain SQL, reset-send-state and delete types.
        order.sql = sql;
        order.type = type;
        return order;
    }
}
