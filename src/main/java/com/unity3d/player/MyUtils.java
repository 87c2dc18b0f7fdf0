/*
 * One static helper that opens the system battery-exemption prompt for this package, and only when
 * the package is not yet exempt.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

public class MyUtils
{
	private static final String TAG = "MyUtils";

	//启动省电策略界面：请求将应用加入电池优化白名单
	public static void StartPowerSaverIntent(Activity activity)
	{
		// The exemption check and this intent action exist only from API 23, so older devices
		// return at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;
		try {
			PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			if (pm == null || pm.isIgnoringBatteryOptimizations(activity.getPackageName()))
				return;
			Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + activity.getPackageName()));
			activity.startActivity(intent);
		} catch (Exception ex) {
			// Failures, such as no activity handling the intent, are only logged at debug level.
			Log.d(TAG, "StartPowerSaverIntent failed: " + ex);
		}
	}
}
