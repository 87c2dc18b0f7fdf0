/*
 * Each instance serves one activity and one request. request compares mPermissions against
 * checkSelfPermission, asks the system only for the missing ones and sets mPending. The forwarded
 * result methods act only while mPending is set and the request code matches. report clears
 * mPending before calling back, so a repeated or late result for the same code is ignored, and the
 * callback may start a new request.
 */
package com.solratec.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solratec.zslog.ZSLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request for one activity, built fluently:
 * with(activity).setCallBack(cb).requestCode(code).permissions(perms).request().
 * Each request ends in exactly one callback: granted with all requested permissions, or denied
 * with the ones still missing. The host forwards onRequestPermissionsResult and onActivityResult.
 */
public class PermissionsUtil {
	static String Tag = "PermissionsUtil";

	public interface IPermissionsCallback {
		void onPermissionsGranted(int requestCode, String... permissions);

		void onPermissionsDenied(int requestCode, String... permissions);
	}

	private final Activity mActivity;
	private IPermissionsCallback mCallBack;
	private int mRequestCode;
	/**
	 * Empty by default, so a request with no permissions set reports granted at once, with an
	 * empty array.
	 */
	private String[] mPermissions = new String[0];
	// True from requestPermissions until its one callback has been given.
	private boolean mPending = false;

	private PermissionsUtil(Activity activity) {
		mActivity = activity;
	}

	public static PermissionsUtil with(Activity activity) {
		return new PermissionsUtil(activity);
	}

	public PermissionsUtil setCallBack(IPermissionsCallback callBack) {
		mCallBack = callBack;
		return this;
	}

	public PermissionsUtil requestCode(int requestCode) {
		mRequestCode = requestCode;
		return this;
	}

	public PermissionsUtil permissions(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	/**
	 * All permissions already granted (always below API 23): granted callback at once. Otherwise
	 * asks the system for the missing ones; the answer comes through onRequestPermissionsResult.
	 */
	public PermissionsUtil request() {
		List<String> missing = getMissing();
		if (missing.isEmpty()) {
			report(missing);
		} else {
			mPending = true;
			ZSLog.info(Tag, "requestPermissions " + missing + " code:" + mRequestCode);
			// Reached only on API 23 and later, because below that getMissing returns an empty
			// list and the granted branch is taken.
			mActivity.requestPermissions(missing.toArray(new String[0]), mRequestCode);
		}
		return this;
	}

	/**
	 * Answers the pending request with this code; an empty result (request interrupted) counts the
	 * still missing permissions as denied. Other codes are ignored.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (!mPending || requestCode != mRequestCode) {
			return;
		}
		List<String> denied = new ArrayList<String>();
		if (permissions == null || permissions.length == 0) {
			denied = getMissing();
		} else {
			for (int i = 0; i < permissions.length; i++) {
				// A results array shorter than the permission list counts the extra permissions as
				// denied. For example, {CAMERA, RECORD_AUDIO} with {GRANTED, DENIED} reports only
				// RECORD_AUDIO as denied.
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(permissions[i]);
				}
			}
		}
		report(denied);
	}

	/**
	 * Back from another screen (e.g. the app's settings) with this code: re-checks the pending
	 * request and answers it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mPending || requestCode != mRequestCode) {
			return;
		}
		report(getMissing());
	}

	private List<String> getMissing() {
		List<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return missing;
		}
		for (String permission : mPermissions) {
			if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}

	private void report(List<String> denied) {
		// Cleared even when no callback is set, so the request is finished either way.
		mPending = false;
		if (mCallBack == null) {
			return;
		}
		if (denied.isEmpty()) {
			// The granted callback passes every requested permission, including ones already held
			// before the request, not only those just asked for.
			mCallBack.onPermissionsGranted(mRequestCode, mPermissions);
		} else {
			mCallBack.onPermissionsDenied(mRequestCode, denied.toArray(new String[0]));
		}
	}
}
