/*
 * Three priority levels, from low to high, at ordinals 0 to 2.
 */
package com.zaltavik.analysis.event;

public enum EventLevel {
    ALYEventLevel_Low_Prority,
    ALYEventLevel_Mid_Prority,
    ALYEventLevel_High_Prority
}
