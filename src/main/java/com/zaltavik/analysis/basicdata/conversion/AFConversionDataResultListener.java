/*
 * Adds nothing to DataResultListener, so only its type tells these callbacks apart.
 */
package com.zaltavik.analysis.basicdata.conversion;

import com.zaltavik.analysis.basicdata.DataResultListener;

public interface AFConversionDataResultListener extends DataResultListener {
}
