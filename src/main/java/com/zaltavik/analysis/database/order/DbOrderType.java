/*
 * The kinds of database order: insert, query, void call, raw SQL, send-state reset and delete.
 */
package com.zaltavik.analysis.database.order;

public enum DbOrderType {
    ALYDBOrderTypeInsertData,
    ALYDBOrderTypeQueryData,
    ALYDBOrderTypeExeVoidCall,
    ALYDBOrderTypeExeSql,
    ALYDBOrderTypeResetSendState,
    ALYDBOrderTypeDeleteData
}
