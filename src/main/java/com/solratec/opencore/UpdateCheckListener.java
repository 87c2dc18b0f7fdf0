/*
 * Routes the result of an SDK update check. It forwards the result to any update listener. When no
 * update is needed, it marks updating as finished and, if SDK initialization has already ended,
 * reports that stored outcome to the init listener; otherwise it starts the download through
 * doUpdate.
 */
package com.solratec.opencore;

import android.app.Activity;

import com.solratec.listener.IZSCheckUpdateListener;
import com.solratec.zslog.ZSLog;

class UpdateCheckListener implements IZSCheckUpdateListener {
	
	final ZSOpenCoreImpl core;
	final android.app.Activity activity;

	UpdateCheckListener(ZSOpenCoreImpl core, Activity activity) {
		this.core = core;
		this.activity = activity;
	}

	@Override
	public void onResult(boolean isNeedUpdate, String url, String serverVersion) {
		if (core.izsUpdateListener != null) {
			core.izsUpdateListener.onCheckUpdateResult(isNeedUpdate);
		}
		ZSLog.info("ZSOpenCoreImpl", "check update complete result is:" + isNeedUpdate);
		if (!isNeedUpdate) {
			core.mUpdateComplete = true;
			// A pending re-init is cancelled because no new jar will arrive, so a finished
			// initialization is reported as it stands.
			core.mReInitSdk = false;
			if (core.mInitSdkComplete) {
				ZSLog.info("ZSOpenCoreImpl", "sdk init completed");
				if (core.mInitSdkSuccess) {
					core.izsInitListener.onSuccess();
				} else {
					core.izsInitListener.onFailed(core.mInitSdkFailedCode);
				}
			} else {
				ZSLog.info("ZSOpenCoreImpl", "waiting sdk initializing");
			}
			return;
		}
		ZSLog.info("ZSOpenCoreImpl", "sdk need update");
		core.doUpdate(activity, url, serverVersion);
	}
	
}
