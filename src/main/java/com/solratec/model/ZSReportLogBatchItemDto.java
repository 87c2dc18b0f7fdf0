/*
 * The constructor sets all five fields once, and there are no getters or setters, so serialization
 * is the only way they are read.
 */
package com.solratec.model;

/**
 * One log line of a batch log report, serialized by Gson.
 */
public class ZSReportLogBatchItemDto {

    private int level;
    private String log;
    private long recordTime;
    private String tag;
    private String batchId;

    public ZSReportLogBatchItemDto(int level, String log, long recordTime, String tag, String batchId) {
        this.level = level;
        this.log = log;
        this.recordTime = recordTime;
        this.tag = tag;
        this.batchId = batchId;
    }
}
