/*
 * Adds no methods to DataResultListener, so it differs only by type.
 */
package com.zaltavik.analysis.basicdata.payuserlayer;

import com.zaltavik.analysis.basicdata.DataResultListener;

public interface PayUserLayerDataListener extends DataResultListener {
}
