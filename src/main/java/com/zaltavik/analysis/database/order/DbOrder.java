/*
 * One database request: its SQL text, target table, kind, callback and payload.
 */
package com.zaltavik.analysis.database.order;

public class DbOrder {
    public String sql;
    public String table;
    public DbOrderType type;
    public DbOrderCallback callback;
    public Object obj;
}
