/*
 * Declares no methods beyond those inherited from DataResultListener.
 */
package com.zaltavik.analysis.basicdata.userdllayer;

import com.zaltavik.analysis.basicdata.DataResultListener;

public interface UserDlLayerDataListener extends DataResultListener {
}
