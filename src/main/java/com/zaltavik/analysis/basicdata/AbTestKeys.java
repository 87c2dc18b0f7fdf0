/*
 * The field is volatile, so a new group becomes visible to every thread at once.
 */
package com.zaltavik.analysis.basicdata;

/**
 * The current A/B group, sent as the "ab" parameter of every request. The A/B test reply sets it.
 */
public class AbTestKeys {
    public static volatile String abTestValue = "";
}
