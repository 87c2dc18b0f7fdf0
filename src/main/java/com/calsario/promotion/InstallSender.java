/*
 * Builds the parameter map for a POST install report: device, locale, SDK config and stored values
 * are added with addParam into extraParams, which getParams returns. When the product id, user id
 * or device id is empty, getParams returns null after adding the earlier values, and no
 * attribution is computed. Otherwise it derives the pid and source type, either from the stored
 * referrer string or, when none is stored, from the promotion state held by PromotionManager. It
 * then stores pid, apk cid and sub channel under PID_CHANNEL_KEY, which
 * PromotionManager.getPidChannel reads back.
 */
package com.calsario.promotion;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.analysis.basicdata.HttpFetcher;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.codec.PayloadCodec;
import com.zaltavik.analysis.utils.prefs.ContextUtils;
import com.zaltavik.analysis.controller.AnalysisController;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class InstallSender extends HttpFetcher {
	@Override
	public Map<String, String> getParams() {

		// Collects missing required values; it is checked only after every parameter has been
		// added, so each missing one still gets its own debug line.
		boolean hasError = false;
		Context context = AnalysisController.getInstance().getContext();

		String gmsExist = isGmsAvailable(context) ? "1" : "0";
		addParam(ParamKeys.PARAM_HAGS, gmsExist);

		String inst = getInstallSource(context);

		addParam(ParamKeys.PARAM_INST, inst);
		
		// Install and click times are copied from storage unchanged, whatever ContextUtils returns
		// when they were never written.
		String installtime = ContextUtils.getString(ParamKeys.PARAM_INSTALL_TIME);
		addParam(ParamKeys.PARAM_INSTALL_TIME, installtime);
		
		String clicktime = ContextUtils.getString(ParamKeys.PARAM_CLICK_TIME);
		addParam(ParamKeys.PARAM_CLICK_TIME,  clicktime);

		String pkg = context.getPackageName();
		if (!TextUtils.isEmpty(pkg))
		{
			addParam(ParamKeys.PARAM_PACKAGE, pkg);
		}

		addParam(ParamKeys.PARAM_EMPTY_KEY, "");

	
		int versionCode = DeviceInfo.getVersionCode(context);
		addParam(ParamKeys.PARAM_VERSION_CODE, String.valueOf(versionCode));

		addParam(ParamKeys.PARAM_EMPTY_KEY_2, "");
	
		String lang = Locale.getDefault().getLanguage();
		if (!TextUtils.isEmpty(lang))
		{
			addParam(ParamKeys.PARAM_LANGUAGE, lang);
		}

		String productId = AnalysisController.getInstance().getSdkConfig().productId;
		if (!TextUtils.isEmpty(productId)) {
			addParam(ParamKeys.PARAM_PRODUCT_ID, productId);
		} else {
			if (ALYSDKConstant.sDebugLog) {
				LogUtil.debug("===> pdtid notEnoughParameters");
			}
			hasError = true;
		}

		int pageViewCount = AnalysisController.getInstance().getSdkConfig().pageViewCount;

		addParam(ParamKeys.PARAM_PAGE_VIEW_COUNT, String.valueOf(pageViewCount));

		String userId = AnalysisController.getInstance().getSdkConfig().userId;

		if (!TextUtils.isEmpty(userId)) {
			addParam(ParamKeys.PARAM_USER_ID, userId);
		} else {
			if (ALYSDKConstant.sDebugLog) {
				LogUtil.debug("===> getUseId notEnoughParameters");
			}
			hasError = true;
		}

		String deviceId = DeviceUtils.getDeviceId(context);
		if (!TextUtils.isEmpty(deviceId)) {
			addParam(ParamKeys.PARAM_DEVICE_ID, deviceId);
		} else {

			if (ALYSDKConstant.sDebugLog) {
				LogUtil.debug("===> par1 notEnoughParameters");
			}
			hasError = true;
		}

		String androidId = DeviceUtils.getAndroidId(context);
		if (!TextUtils.isEmpty(androidId)) {
			addParam(ParamKeys.PARAM_ANDROID_ID, androidId);
		}

		String brand = DeviceInfo.getBrand();
		if (!TextUtils.isEmpty(brand)) {
			addParam(ParamKeys.PARAM_BRAND, brand);
		}

		String model = DeviceInfo.getDeviceModel();
		if (!TextUtils.isEmpty(model)) {
			addParam(ParamKeys.PARAM_MODEL, model);
		}

		String sdkVersion = String.valueOf(DeviceInfo.getSdkVersion());
		if (!TextUtils.isEmpty(sdkVersion)) {
			addParam(ParamKeys.PARAM_SDK_VERSION, sdkVersion);
		}

		String osName = DeviceUtils.getOsName();
		if (!TextUtils.isEmpty(osName)) {
			addParam(ParamKeys.PARAM_OS_NAME, osName);
		}

		addParam("o", "");

		String cid = AnalysisController.getInstance().getSdkConfig().campaignId;

		if (!TextUtils.isEmpty(cid)) {
			addParam(ParamKeys.PARAM_CAMPAIGN_ID, cid);
		}
		

		// the advertising id may not be ready yet; retry a few times
		String gaid = DeviceUtils.getGaid(context);
		// Up to three more lookups, 200 ms apart, on the calling thread: the post-increment lets
		// count values 0, 1 and 2 pass, so the wait is at most about 600 ms. An interrupt only
		// cuts the current sleep short.
		int count = 0;
		while(TextUtils.isEmpty(gaid) && count++ < 3 )
		{
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				
			}
			gaid = DeviceUtils.getGaid(context);
		}
		
		if (!TextUtils.isEmpty(gaid)) {
			addParam(ParamKeys.PARAM_GAID, gaid);
		}
		
		String openid = DeviceUtils.getOpenId();
		if (!TextUtils.isEmpty(openid)) {
			addParam(ParamKeys.PARAM_OPEN_ID, openid);
		}
		
		
		// Sends the integer stored by PromotionManager.setOptOut.
		int ladt = PromotionManager.getOptOut(context);
		addParam(ParamKeys.PARAM_LAD_TIMES, String.valueOf(ladt));

		// Returning here leaves PID_CHANNEL_KEY unchanged for this run.
		if (hasError) {
			return null;
		}

		String referrerString = ContextUtils.getString(ParamKeys.KEY_REFERRER);

		String newStr = ContextUtils.getString(ParamKeys.KEY_INSTALL_RECORD);
		// Only a stored "1" counts as new; PromotionManager writes "0" after a 200 response.
		boolean isNew = false;
		if (newStr != null && newStr.equals("1")) {
			isNew = true;
		}

		String enc_key = ParamKeys.ENCRYPT_SALT;

		// Without a referrer, pid and source type come from the apk-promotion flag and the stored
		// promotion id.
		if (TextUtils.isEmpty(referrerString)) {

			// There is no referrerString
			String user_id = AnalysisController.getInstance().getSdkConfig().userId;

			String pid = PromotionManager.getPromotionId();

			// The payload is keyed by userId + salt + cid, so the same template gives a different
			// value per user and campaign.
			if (!TextUtils.isEmpty(cid) && PromotionManager.isApkPromotion()) {

				addParam(ParamKeys.PARAM_APK_CID, cid);

				String pay = ParamKeys.ENCRYPT_TEMPLATE;
				pay = PayloadCodec.encrypt(pay,
						user_id + enc_key + cid);

				addParam(ParamKeys.ENCRYPTED_VALUE_KEY, pay);
			}

			// Example: with apk promotion on and no stored pid, pid becomes DEFAULT_PID; with it
			// off, pid is organic for an old install and new-utm for a new one.
			if (!isNew) {
				addParam(
						ParamKeys.PARAM_PID,
						PromotionManager.isApkPromotion() ? (TextUtils
								.isEmpty(pid) ? ParamKeys.DEFAULT_PID
								: pid) : ParamKeys.SOURCE_ORGANIC);
				addParam(ParamKeys.PARAM_SOURCE_TYPE, ParamKeys.SOURCE_ORGANIC);
			} else {
				addParam(
						ParamKeys.PARAM_PID,
						PromotionManager.isApkPromotion() ? (TextUtils
								.isEmpty(pid) ? ParamKeys.DEFAULT_PID
								: pid) : ParamKeys.SOURCE_NEW_UTM);
				addParam(
						ParamKeys.PARAM_SOURCE_TYPE,
						PromotionManager.isApkPromotion() ? ParamKeys.SOURCE_OTHER
								: ParamKeys.SOURCE_NEW_UTM);
			}

		} else {
			// The referrer is URL-decoded once and split into pairs; a pair that does not split
			// into exactly two parts, such as "a=b=c" or "flag", is skipped.
			referrerString = decodeValue(referrerString);
			boolean havePid = false;
			boolean utm_s = false;
			boolean utm_m = false;

			String[] referrers = referrerString
					.split(ParamKeys.PAIR_SEPARATOR);
			for (String referrer : referrers) {
				String[] keyValue = referrer
						.split(ParamKeys.KEY_VALUE_SEPARATOR);
				if (keyValue.length != 2) {
					continue;
				}

				String key = keyValue[0];
				String value = keyValue[1];
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {

					// Keys are matched after trimming but added untrimmed, and a pid pair is
					// passed through as is.
					if (key.trim().equals(ParamKeys.PARAM_PID.trim())) {
						havePid = true;
					} else if (key.trim().equals(ParamKeys.ENCRYPTED_VALUE_KEY.trim())) {
						String user_id = AnalysisController.getInstance().getSdkConfig().userId;
						// The incoming value is replaced by its encryption under userId + salt
						// before being added.
						value = PayloadCodec.encrypt(value, user_id + enc_key);
					} else if (ParamKeys.UTM_SOURCE_KEY.equals(key.trim())) {
						// Becomes true only for one of the not-set spellings PromotionManager
						// accepts.
						utm_s = PromotionManager.isUtmSourceNotSet(value);
					} else if (ParamKeys.UTM_MEDIUM_KEY.equals(key.trim())) {
						utm_m = PromotionManager.isUtmMediumNotSet(value);
					}

					addParam(key, value);
				}

				if (ALYSDKConstant.sDebugLog) {
					LogUtil.debug("===> sendAppsflyer referrers key:" + key
							+ "=" + value);
				}
			}
			// The default pid is added only when the referrer had none; a later addParam with the
			// same key can override it.
			String pid = "unkown";
			if (!havePid) {
				addParam(ParamKeys.PARAM_PID, pid);
			}

			if (!isNew) {

				// Example: utm_source=(not set) and utm_medium=(not set) on an old install give
				// pid and source type organic; if either is a real value, the referrer pid stays.
				if (utm_s && utm_m) {
					pid = ParamKeys.SOURCE_ORGANIC;
					addParam(ParamKeys.PARAM_PID, pid);
				}

				addParam(ParamKeys.PARAM_SOURCE_TYPE, ParamKeys.SOURCE_ORGANIC);
			} else {
				if (utm_s && utm_m) {
					pid = ParamKeys.SOURCE_NEW_UTM;
					addParam(ParamKeys.PARAM_PID, pid);
				}

				addParam(ParamKeys.PARAM_SOURCE_TYPE, (utm_s && utm_m) ? ParamKeys.SOURCE_NEW_UTM: ParamKeys.SOURCE_OTHER);
			}

		}
		
		// Stores "pid,apkcid,subchannel", URL-encoded. Example: pid x with no cid and no sub
		// channel gives "x,,". No line here adds the sub channel key directly; a referrer pair
		// with that key would.
		ContextUtils.putString(ParamKeys.PID_CHANNEL_KEY, encodeValue(
				decodeValue(extraParams.get(ParamKeys.PARAM_PID))
						+ "," 
						+ (TextUtils.isEmpty(extraParams.get(ParamKeys.PARAM_APK_CID)) ? "" 
								: decodeValue(extraParams.get(
								ParamKeys.PARAM_APK_CID))) 
								+ "," 
								+ (!TextUtils.isEmpty(extraParams.get(ParamKeys.PARAM_SUB_CHANNEL)) 
								? decodeValue(extraParams.get(ParamKeys.PARAM_SUB_CHANNEL))  : ""))
								);

		return extraParams;
	}
	
	/**
	 * Null or empty gives "" rather than an encoded string.
	 */
	private String encodeValue(String value) {
		if (!TextUtils.isEmpty(value))
		{
			return URLEncoder.encode(value);
		}
		
		return "";
	}
	
	/**
	 * Null or empty gives ""; "+" decodes to a space.
	 */
	private String decodeValue(String value)
	{
		if (!TextUtils.isEmpty(value))
		{
			return URLDecoder.decode(value);
		}
		
		return "";
	}
	
	
	/**
	 * Any Throwable, such as Play services being unusable at runtime, yields false. Otherwise only
	 * the missing, disabled and invalid codes count as unavailable, so a code such as
	 * update-required still counts as available.
	 */
	public boolean isGmsAvailable(Context context) {
		int ret = -1;

		try {
			ret = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(context);
		} catch (Throwable t) {
			if(ALYSDKConstant.sDebugLog)
				t.printStackTrace();
			Log.i("dev_tasdk", "isGMSExist: has error " + t.getMessage());
			return false;
		}

		return ret != ConnectionResult.SERVICE_MISSING
				&& ret != ConnectionResult.SERVICE_DISABLED
				&& ret != ConnectionResult.SERVICE_INVALID;
	}

	private String getInstallSource(Context context) {
		return "-1";
	}

	@Override
	public boolean allowsNullParams() {
		return false;
	}

	@Override
	public boolean isPost() {
		return true;
	}

	@Override
	public String getUrl() {
		return "https://stat.sdk.example/install";
	}

	@Override
	public String getUserAgent() {
		return ParamKeys.INSTALL_TAG;
	}

	@Override
	public boolean shouldRetry() {
		// Allows retries while the count is 0 to 5, and only while the controller permits sending.
		return (getRetryCount() < 6 && AnalysisController.getInstance().canSend());
	}
}
