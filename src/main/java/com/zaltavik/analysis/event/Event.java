/*
 * A plain record of one event; most of its fields share names with aly_events columns.
 */
package com.zaltavik.analysis.event;

public class Event {
    public String key;
    public String value;
    public String msgKey;
    public int sendState;
    public int level;
    public long time;
    public String date;
}
