/*
 * A DataResultListener subtype with no extra methods of its own.
 */
package com.zaltavik.analysis.basicdata.useradlayer;

import com.zaltavik.analysis.basicdata.DataResultListener;

public interface UserAdLayerDataListener extends DataResultListener {
}
