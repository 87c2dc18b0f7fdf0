/*
 * Adds no methods to DataResultListener, so only its type marks A/B results.
 */
package com.zaltavik.analysis.basicdata.abtest;

import com.zaltavik.analysis.basicdata.DataResultListener;

public interface UserAbTestDataListener extends DataResultListener {
}
