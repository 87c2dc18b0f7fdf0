/*
 * Forwards almost every call, by reflection through InvokeHelper, to the SDK class named by
 * sdkClassName, to the channel library class or to the plugin class, pairing each argument array
 * with a type array that selects the target overload. initApplication must run first, since it
 * stores the Application every reflective call passes along; initOpenCore then records the init
 * listener and starts initSdk. SDK initialization and the jar download each set shared flags when
 * they finish, and whichever finishes last reports the stored outcome to izsInitListener exactly
 * once. When a downloaded jar replaced the old one and the server asked for it, reInitSdk reloads
 * and initializes the SDK again before reporting.
 */
package com.solratec.opencore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solratec.common.ZSServerVersionInfo;
import com.solratec.common.ZSVersions;
import com.solratec.constants.ZSCodeConstants;
import com.solratec.httpclient.IHttpClientListener;
import com.solratec.httpclient.ZSHttpClient;
import com.solratec.listener.IZSAntiAddictionListener;
import com.solratec.listener.IZSCheckUpdateListener;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.listener.IZSPermissionListener;
import com.solratec.listener.IZSUpdateListener;
import com.solratec.push.ZSPush;
import com.solratec.push.ZSPushInterface;
import com.solratec.util.URLUtil;
import com.solratec.util.ZSMetaUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zslog.ZSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class ZSOpenCoreImpl {

	private final String TAG = "ZSOpenCoreImpl";

	/**
	 * Target of every invokeMethodOpenSdk call; reInitSdk also calls its static destroyInstances
	 * through this name.
	 */
	private final String sdkClassName = "com.solratec.zsopensdk.ZSOpenSdk";

	// 类单例
	private static ZSOpenCoreImpl zsOpenCoreImpl = null;

	/**
	 * Set by initApplication and passed to every reflective call, so calls made before
	 * initApplication pass null here.
	 */
	private static Application sApplication = null;

	/**
	 * Stored only after initOpenCore's null check has passed.
	 */
	private static Activity sActivity = null;

	/**
	 * Receives the single final init outcome from initSdk's callback, from doUpdate's callbacks or
	 * from UpdateCheckListener, so it must be set before any of those fire.
	 */
	IZSListener izsInitListener = null;
	
	/**
	 * Optional observer of check results, download progress, completion and failure; every use is
	 * null-checked.
	 */
	IZSUpdateListener izsUpdateListener = null;
	
	// sdk是否更新完成
	boolean mUpdateComplete;
	
	// 初始化sdk是否完成
	boolean mInitSdkComplete;
	
	// sdk是否再次初始化
	boolean mReInitSdk;
	
	// 初始化sdk失败error code
	int mInitSdkFailedCode;
	
	// 初始化sdk是否成功
	boolean mInitSdkSuccess;
	
	/**
	 * Last listener given to either requestPermission overload; reInitSdk replays the request with
	 * it so the reloaded SDK asks again.
	 */
	private IZSPermissionListener mPermissionListener;

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static ZSOpenCoreImpl getInstance() {
		if (zsOpenCoreImpl == null) {
			zsOpenCoreImpl = new ZSOpenCoreImpl();
		}
		return zsOpenCoreImpl;
	}


	public ZSOpenCoreImpl() {

	}
	
	/**
	 * The listener set here is told about check results, download start, progress, completion and
	 * failure, and gets onInitSdk from initOpenCore.
	 */
	void setUpdateListener(IZSUpdateListener listener) {
		izsUpdateListener = listener;
	}

	/**
	 * A nonzero result from loadProperties stops before the SDK sees the application and before
	 * push setup. reInitSdk calls this again after the class loader is rebuilt.
	 */
	public void initApplication(Application application) {
		Log.e(TAG, "initApplication: start");
		ZSOpenCoreImpl.sApplication = application;
		int ret = ZSProperties.loadProperties(application);
		if (ret != 0) { // 加载失败
			ZSLog.error(TAG, "initOpenCore: init open core failed, load properties failed");
			return;
		}
		// The values must line up index for index with parameterTypes below, since together they
		// pick the SDK method's signature.
		Object[] parameterValues = new Object[] { application, ZSProperties.getPropertiesInstance(),
				ZSMetaUtil.getAppInfo(application) };
		Class<?>[] parameterTypes = new Class[] { Application.class, Properties.class, ApplicationInfo.class };
		invokeMethodOpenSdk("initApplication", parameterValues, parameterTypes);
		// Runs only after properties loaded, so the plugin lookup can use them.
		setPushModel();
	}
	
	/**
	 * The listener is stored before its null check, so passing null clears any earlier listener
	 * and nothing is reported. A null activity is reported as ERR_ACTIVITY_NULL through the
	 * listener.
	 */
	void initOpenCore(Activity activity, IZSListener listener) {
		izsInitListener = listener;
		if (listener == null) {
			ZSLog.error(TAG, "init open core failed, please set init listener first!");
			return;
		}
		
		if (activity == null) {
			ZSLog.error(TAG, "init open core failed, the activity is null");
			izsInitListener.onFailed(ZSCodeConstants.ERR_ACTIVITY_NULL);
			return;
		}
		sActivity = activity;
		
		// The server type comes from the manifest meta-data and is cached in ZSDataCache for other
		// components.
		String serverType = ZSMetaUtil.getMetaData(activity, "ZSCORE_SERVER_TYPE");
		ZSDataCache.getInstance().setServerType(serverType);
		
		String str = ZSProperties.getPropertiesValue("isUpdate");
		Boolean.parseBoolean(str);
		// 不检查更新，直接初始化sdk
		mUpdateComplete = true;
		// With updating already marked complete and no re-init pending, initSdk's callback
		// forwards its result straight to izsInitListener instead of waiting for a download.
		mReInitSdk = false;
		ZSLog.info(TAG, "isUpdate=false");
		ZSLog.info(TAG, "initSdk");
		initSdk(activity);
		// Fires once initSdk returns, which may be before the SDK's init callback has reported.
		if (izsUpdateListener != null) {
			izsUpdateListener.onInitSdk();
		}
		
	}
	
	public void getPayWay(IZSOpenListenter listener) {
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSOpenListenter.class };
		invokeMethodOpenSdk("getPayWay", parameterValues, parameterTypes);
	}

	public String getPackageCode() {
		// A null reflective result passes through this String cast as null.
		return (String) invokeMethodOpenSdk("getPackageCode");
	}

	public String getChannelName() {
		return (String) invokeMethodChannelUtil("getChannelName");
	}

	public int getChannelType() {
		// The cast unboxes an Integer, so a null reflective result throws NullPointerException
		// here instead of yielding a default.
		return (int) invokeMethodChannelUtil("getChannelType");
	}

	public String getAccountInfo() {
		return (String) invokeMethodOpenSdk("getAccountInfo");
	}

	@SuppressWarnings("unchecked")
	public List<String> getAccountInfos() {
		// Unchecked cast: element types are not verified, so a wrong element type only fails when
		// an element is read.
		return (List<String>) invokeMethodOpenSdk("getAccountInfos");
	}

	public String getProductReportBatchID(boolean isNew) {
		// The boolean is boxed into the value array while the type array names primitive boolean;
		// reflection matches the primitive parameter and unboxes the value on invocation.
		Object[] parameterValues = new Object[] {isNew};
		Class<?>[] parameterTypes = new Class[] {boolean.class};
		return (String) invokeMethodOpenSdk("getProductReportBatchID", parameterValues, parameterTypes);
	}

	public void reportProduct(String batchID, int nodeType, int nodeState, String errorMsg,
			String extendField, IZSListener listener) {
		// nodeType and nodeState are boxed as Integer but declared int.class, the same
		// primitive-matching rule.
		Object[] parameterValues = new Object[] { batchID, nodeType, nodeState, errorMsg,
				extendField, listener };
		Class<?>[] parameterTypes = new Class[] { String.class, int.class, int.class, String.class, String.class,
				IZSListener.class };
		invokeMethodOpenSdk("reportProduct", parameterValues, parameterTypes);
	}

	public void getGoodsList(String pageSize, String pageIndex, String currencyId,
			IZSOpenListenter listener) {
		Object[] parameterValues = new Object[] { pageSize, pageIndex, currencyId, listener };
		Class<?>[] parameterTypes = new Class[] { String.class, String.class, String.class, IZSOpenListenter.class };
		invokeMethodOpenSdk("getGoodsList", parameterValues, parameterTypes);
	}

	public void doUpdatePassword(String mobile, String smsCode, String smsKey, String password,
			IZSListener listener) {
		Object[] parameterValues = new Object[] { mobile, smsCode, smsKey, password, listener };
		Class<?>[] parameterTypes = new Class[] { String.class, String.class, String.class, String.class,
				IZSListener.class };
		// Same signature as doResetPassword below; only the target method name differs.
		invokeMethodOpenSdk("doUpdatePassword", parameterValues, parameterTypes);
	}

	public void doResetPassword(String mobile, String smsCode, String smsKey, String password,
			IZSListener listener) {
		Object[] parameterValues = new Object[] { mobile, smsCode, smsKey, password, listener };
		Class<?>[] parameterTypes = new Class[] { String.class, String.class, String.class, String.class,
				IZSListener.class };
		invokeMethodOpenSdk("doResetPassword", parameterValues, parameterTypes);
	}

	public void bindIDCard(String name, String idCardNo, IZSListener listener) {
		Object[] parameterValues = new Object[] { name, idCardNo, listener };
		Class<?>[] parameterTypes = new Class[] { String.class, String.class, IZSListener.class };
		invokeMethodOpenSdk("bindIDCard", parameterValues, parameterTypes);
	}

	public void queryAccount(IZSOpenListenter listener) {
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSOpenListenter.class };
		invokeMethodOpenSdk("queryAccount", parameterValues, parameterTypes);
	}

	public void getAccessToken(IZSListener listener) {
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSListener.class };
		invokeMethodOpenSdk("getAccessToken", parameterValues, parameterTypes);
	}

	public String getAccessTokenInfo() {
		return (String) invokeMethodOpenSdk("getAccessTokenInfo");
	}

	public void getTicket(String mobile, String smsCode, String smsKey, IZSOpenListenter listener) {
		Object[] parameterValues = new Object[] { mobile, smsCode, smsKey, listener };
		Class<?>[] parameterTypes = new Class[] { String.class, String.class, String.class, IZSOpenListenter.class };
		invokeMethodOpenSdk("getTicket", parameterValues, parameterTypes);
	}

	public void sendSms(String mobile, int smsType, int smsProvider, String smsKey, IZSListener listener) {
		Object[] parameterValues = new Object[] { mobile, smsType, smsProvider, smsKey, listener };
		Class<?>[] parameterTypes = new Class[] { String.class, int.class, int.class, String.class, IZSListener.class };
		invokeMethodOpenSdk("sendSms", parameterValues, parameterTypes);
	}

	public void doPromoteByMobile(String mobile, String smsCode, String smsKey, String password,
			IZSListener listener) {
		Object[] parameterValues = new Object[] { mobile, smsCode, smsKey, password, listener };
		Class<?>[] parameterTypes = new Class[] { String.class, String.class, String.class, String.class,
				IZSListener.class };
		invokeMethodOpenSdk("doPromoteByMobile", parameterValues, parameterTypes);
	}

	public void doPromoteByWX(IZSListener listener) {
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSListener.class };
		invokeMethodOpenSdk("doPromoteByWX", parameterValues, parameterTypes);
	}
	
	public void doPromoteByFaceBook(String permissions, IZSListener listener) {
		Object[] parameterValues = new Object[] { permissions, listener };
		Class<?>[] parameterTypes = new Class[] { String.class, IZSListener.class };
		invokeMethodOpenSdk("doPromoteByFaceBook", parameterValues, parameterTypes);
	}
	

	public void doPromoteByGoogle(IZSListener listener) {
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSListener.class };
		invokeMethodOpenSdk("doPromoteByGoogle", parameterValues, parameterTypes);
	}
	
	void setDebugMode(boolean isDebug) {
		Object[] parameterValues = new Object[] { isDebug };
		Class<?>[] parameterTypes = new Class[] { boolean.class };
		invokeMethodOpenSdk("setDebugMode", parameterValues, parameterTypes);
	}

	// 调用sdk方法
	private Object invokeMethodOpenSdk(String methodName, Object[] parameterValues, Class<?>[] parameterTypes) {
		// Passes the stored Application and this class's name alongside the target class; every
		// SDK-bound call in this class funnels through here.
		return InvokeHelper.invokeMethod(sApplication, getClass().getName(), sdkClassName, methodName, parameterValues,
				parameterTypes);
	}

	private Object invokeMethodOpenSdk(String methodName) {
		// Empty arrays select the no-argument overload.
		return invokeMethodOpenSdk(methodName, new Object[] {}, new Class<?>[] {});
	}

	private Object invokeMethodChannelUtil(String methodName) {
		return invokeMethodChannelUtil(methodName, new Object[] {}, new Class<?>[] {});
	}

	// 调用渠道库方法
	private Object invokeMethodChannelUtil(String methodName, Object[] parameterValues, Class<?>[] parameterTypes) {
		// Same path as invokeMethodOpenSdk, but aimed at the channel library class that handles
		// login, pay, exit and callback registration.
		return InvokeHelper.invokeMethod(sApplication, getClass().getName(), "com.solratec.zschannel.ChannelUtil",
				methodName, parameterValues, parameterTypes);
	}

	/**
	 * Fetches the check URL and ends each path in one onResult call: true with a URL and version
	 * when a newer jar applies, otherwise false with an empty URL. HTTP failure, bad JSON and
	 * parse exceptions all give false, so a failed check still lets start-up finish.
	 */
	private void checkUpdate(final IZSCheckUpdateListener listener) {
		ZSLog.info(TAG, "sdk check updating");
		ZSLog.info(TAG, "ZSOpenCore version is:" + ZSOpenCore.Version);

		String checkUrl = URLUtil.getUrlCheckUpdate();
		String channelName = ZSProperties.getPropertiesValue("channelName");
		// The channel value officialandriod is sent to the server as official.
		if (channelName.equals("officialandriod")) {
			channelName = "official";
		}
		// Example: channel official and package code P1 append &Channel=official&PackageNumber=P1,
		// so the base URL must already carry a query string.
		checkUrl = checkUrl + "&Channel=" + channelName + "&PackageNumber=" + getPackageCode();
		ZSHttpClient.get(checkUrl, new IHttpClientListener() {

			@Override
			public void onResponse(int responseCode, String responseString) {
				// Only a zero response code counts as a successful request.
				if (responseCode == 0) {
					try {
						JSONObject json = new JSONObject(responseString);
						// A missing success or data key throws and lands in the catch, which
						// reports no update.
						if (json.getBoolean("success") && json.getString("data").length() > 0) {
							String data = json.getString("data");
							ZSLog.info(TAG, "check update data:" + data);
							if (data == null || data.equals("")) {
								ZSLog.info(TAG, "check sdk update data is empty!");
								listener.onResult(false, "", null);
								return;
							}
							ZSServerVersionInfo serverInfo = null;
							boolean cloudControl = false;
							ArrayList<ZSServerVersionInfo> serverInfos = null;
							Gson gson = new Gson();

							// A leading [ marks a list of candidates: it is sorted by
							// ZSServerVersionInfo's own ordering and the first entry is tried.
							// Otherwise data is read as one object. data is non-empty here, so
							// substring(0, 1) cannot fail.
							if (data.substring(0, 1).equals("[")) {
								cloudControl = true;
								serverInfos = gson.fromJson(data, new TypeToken<List<ZSServerVersionInfo>>() {
								}.getType());
								if (serverInfos != null && serverInfos.size() > 0) {
									Collections.sort(serverInfos);
									serverInfo = serverInfos.get(0);
								} else {
									listener.onResult(false, "", null);
									return;
								}
							} else {
								serverInfo = gson.fromJson(data, ZSServerVersionInfo.class);
							}
							// reInit is taken from the chosen entry before any version test, so it
							// also steers doUpdate's completion later.
							mReInitSdk = serverInfo.reInit;
							ZSLog.info(TAG, "mReInitSdk=" + mReInitSdk);
							String curSdkVersion = ZSOpenCore.Version;
							String serverSdkVersion = serverInfo.version;
							// The main version is the text before the first dot. An update is only
							// offered within the same main version, e.g. 2.1.0 to 2.3.0 but not
							// 2.1.0 to 3.0.0.
							String curMainVersion = curSdkVersion.split("\\.")[0];
							String serverMainVersion = serverSdkVersion.split("\\.")[0];
							// Dots are removed and the digits read as one integer, e.g. 1.2.3
							// becomes 123. A non-numeric part makes parseInt throw, and the catch
							// then reports no update.
							int serverVersioNumber = Integer.parseInt(serverSdkVersion.replace(".", ""));
							String section = serverInfo.section;
							ZSLog.info(TAG, "local version is:" + ZSVersions.getInstance().getSdkVersion());
							String sdkCurVersion = ZSVersions.getInstance().getSdkVersion();
							// The local number comes from ZSVersions, which doUpdate sets after a
							// successful replace, while the main-version test above uses
							// ZSOpenCore.Version.
							int localVersionNumber = Integer.parseInt(sdkCurVersion.replace(".", ""));

							ZSLog.info(TAG, "sdk local version is:" + localVersionNumber + " server version is:"
									+ serverVersioNumber + " section is:" + section);

							if (curMainVersion.equals(serverMainVersion) && serverVersioNumber > localVersionNumber) {
								String url = serverInfo.url;
								// An empty section means the update applies to every local
								// version.
								if (section.isEmpty()) {
									ZSLog.info(TAG, "onResponse: need update sdk");
									listener.onResult(true, url, serverSdkVersion);
									return;
								} else {
									// The section is written min,max with exclusive bounds.
									// Example: 1.0.0,1.5.0 gives 100 and 150, so local 120 updates
									// but local 100 or 150 does not.
									String[] sectionBounds = section.split(",");
									int minSdkVersionNumber = Integer.parseInt(sectionBounds[0].replace(".", ""));
									int maxSdkVersionNumber = Integer.parseInt(sectionBounds[1].replace(".", ""));

									if (localVersionNumber > minSdkVersionNumber
											&& localVersionNumber < maxSdkVersionNumber) {
										ZSLog.info(TAG, "onResponse: need update sdk");
										listener.onResult(true, url, serverSdkVersion);
										return;
									} else {
										ZSLog.info(TAG, localVersionNumber + " not in the section:" + section);
										// For a list, when the first entry's section excludes this
										// version, the first later entry without a section is
										// tried. It is installed only if its version number is
										// above the local one.
										if (cloudControl) {
											ZSServerVersionInfo finalInfo = getMaxServerVersionInfoWithoutSection(
													serverInfos);
											if (finalInfo == null) {
												listener.onResult(false, "", null);
											} else {
												if (localVersionNumber < finalInfo.getVersionNumber()) {
													listener.onResult(true, finalInfo.url, finalInfo.version);
												} else {
													ZSLog.info(TAG, "onResponse:not need update sdk");
													listener.onResult(false, "", null);
												}
											}
											return;
										} else {
											listener.onResult(false, "", null);
											return;
										}
									}
									
								}
								
							} else {
								ZSLog.info(TAG, "onResponse:not need update sdk");
								listener.onResult(false, "", null);
							}

						} else {
							ZSLog.error(TAG, "update sdk api invalid response!");
							listener.onResult(false, "", null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ZSLog.error(TAG, "check update sdk is failed,please check the url!");
						listener.onResult(false, "", null);
					}
				} else {
					ZSLog.error(TAG, "onResponse: check update failed! ");
					listener.onResult(false, "", null);
				}
			}
		});
	}

	
	/**
	 * Starts at index 1, skipping the entry already tried, and returns the first entry in sorted
	 * order whose section is null or empty, or null when there is none.
	 */
	private ZSServerVersionInfo getMaxServerVersionInfoWithoutSection(ArrayList<ZSServerVersionInfo> serverInfos) {
		for (int i = 0; i < serverInfos.size(); ++i) {
			if (i == 0) {
				continue;
			}
			
			ZSServerVersionInfo serverInfo = serverInfos.get(i);
			if (serverInfo.section == null || serverInfo.section.equals("")) {
				return serverInfo;
			}
		}
		return null;
	}

	/**
	 * Downloads the jar to InvokeHelper's download path and relays start and progress to
	 * izsUpdateListener. Completion and failure both set mUpdateComplete, so an init callback that
	 * arrives later reports itself; if init already ended, the stored outcome is reported here
	 * instead.
	 */
	final void doUpdate(final Activity activity, String url, final String serverVersion) {
		ZSHttpClient.downLoad(url, InvokeHelper.getDownloadJarPath(), new IZSUpdateListener() {

			// onInitSdk and onCheckUpdateResult have nothing to do during a download.
			@Override
			public void onInitSdk() {
				
			}

			@Override
			public void onStartUpdating(int maxLength) {
				ZSLog.info(TAG, "sdk start updating, file size:" + maxLength);
				if (izsUpdateListener != null) {
					izsUpdateListener.onStartUpdating(maxLength);
				}
			}

			@Override
			public void onUpdateProgress(int progress) {
				ZSLog.info(TAG, "sdk update progress:" + progress);
				if (izsUpdateListener != null) {
					izsUpdateListener.onUpdateProgress(progress);
				}
			}

			@Override
			public void onCheckUpdateResult(boolean isNeedUpdate) {
			}

			@Override
			public void onUpdateCompleted() {
				mUpdateComplete = true;
				ZSLog.info(TAG, "sdk update complete! reInit=" + mReInitSdk);
				if (izsUpdateListener != null) {
					izsUpdateListener.onUpdateCompleted();
				}
				// The new version is recorded only when the downloaded jar replaced the old one,
				// so later checks compare against it.
				if (InvokeHelper.replaceOldJarFile()) {
					ZSLog.info(TAG, "sdk replace complete!");
					ZSVersions.getInstance().setSdkVersion(serverVersion);
					if (mInitSdkComplete) {
						// Runs only when the replace succeeded and the server entry asked for
						// reInit; reInitSdk reloads the SDK from the new jar instead of reporting
						// the old init result.
						if (mReInitSdk) {
							reInitSdk(activity);
						} else {
							if (mInitSdkSuccess) {
								izsInitListener.onSuccess();
							} else {
								izsInitListener.onFailed(mInitSdkFailedCode);
							}
						}
					} else {
						ZSLog.info(TAG, "waiting sdk initializing");
					}
				} else {
					// Nothing new was installed, so a pending re-init is cancelled and the earlier
					// init result is reported as it stands.
					mReInitSdk = false;
					ZSLog.info(TAG, "sdk replace failed!");
					if (mInitSdkComplete) {
						if (mInitSdkSuccess) {
							izsInitListener.onSuccess();
						} else {
							izsInitListener.onFailed(mInitSdkFailedCode);
						}
					} else {
						ZSLog.info(TAG, "waiting sdk initializing");
					}
				}
				
			}

			@Override
			public void onUpdateFailed(int error) {
				mUpdateComplete = true;
				// A failed download falls back to the SDK already loaded. Update listeners get a
				// false check result first, then the error code.
				mReInitSdk = false;
				ZSLog.info(TAG, "sdk update failed!");
				if (izsUpdateListener != null) {
					izsUpdateListener.onCheckUpdateResult(false);
					izsUpdateListener.onUpdateFailed(error);
				}
				if (mInitSdkComplete) {
					if (mInitSdkSuccess) {
						izsInitListener.onSuccess();
					} else {
						izsInitListener.onFailed(mInitSdkFailedCode);
					}
				} else {
					ZSLog.info(TAG, "waiting sdk initializing");
				}
			}
		});
	}

	/**
	 * Reports whether a re-initialization is still pending.
	 */
	public boolean getReInitSdk() {
		return mReInitSdk;
	}

	/**
	 * Calls the SDK's initActivity with a callback that records the outcome in the shared flags.
	 * While an update is still running, the callback only records it, and doUpdate reports it
	 * later. Otherwise it forwards the outcome, or first runs reInitSdk when a re-init is pending.
	 * An exception thrown here is only printed, and no outcome is reported for it.
	 */
	private void initSdk(final Activity activity) {
		try {
			invokeMethodOpenSdk("initActivity", new Object[] { activity, new IZSListener() {
				@Override
				public void onSuccess() { // 初始化成功回调
					mInitSdkComplete = true;
					mInitSdkSuccess = true;
					ZSLog.info(TAG, "sdk init complete");
					
					if (!mUpdateComplete) {
						ZSLog.info(TAG, "waiting sdk updating");
						return;
					}
					
					ZSLog.info(TAG, "reInit=" + mReInitSdk);
					if (mReInitSdk) {
						reInitSdk(activity);
					} else {
						izsInitListener.onSuccess();
					}
				}

				@Override
				public void onFailed(int code) { // 初始化失败回调
					mInitSdkComplete = true;
					mInitSdkSuccess = false;
					// The code is kept so that whichever path reports last (this callback,
					// doUpdate or UpdateCheckListener) can pass it on.
					mInitSdkFailedCode = code;
					
					if (!mUpdateComplete) {
						ZSLog.info(TAG, "waiting sdk updating");
						return;
					}
					
					// A pending re-init is attempted even after a failed init; in that case this
					// failure code is not reported.
					if (mReInitSdk) {
						reInitSdk(activity);
					} else {
						izsInitListener.onFailed(code);
					}
				}

			}}, new Class<?>[] { Activity.class, IZSListener.class });
		} catch (Exception e) {
			// exception handler
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the class loader is rebuilt first so that later reflective calls resolve
	 * classes from the new jar. Old SDK instances are then destroyed and callbacks registered
	 * again before initApplication and initSdk rerun as at start-up, and a saved permission
	 * request is replayed last.
	 */
	private void reInitSdk(Activity activity) {
		InvokeHelper.initClassLoader(activity);
		InvokeHelper.invokeStaticMethod(sdkClassName, "destroyInstances", new Class<?>[]{});
		ZSOpenCore.getInstance().setAllCallback();
		initApplication(ZSApplication.getApplication());
		initSdk(activity);
		if (mPermissionListener != null) {
			requestPermission(mPermissionListener);
		}
		// Clearing the flag marks the re-init as done for getReInitSdk and for later completion
		// paths.
		mReInitSdk = false;
	}

	// 文件是否已存在
	private boolean fileIsExists(String strFile) {
		// Any exception while building or probing the File, such as a null path throwing, counts
		// as not existing.
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	


	// 设置推送方式
	private void setPushModel() {
		// Asks the plugin class for the push implementation named jpush. A null result leaves
		// ZSPush unchanged.
		Object[] parameterValues = new Object[] { "jpush" };
		Class<?>[] parameterTypes = new Class[] { String.class };
		ZSPushInterface push = (ZSPushInterface) InvokeHelper.invokeMethod(ZSOpenCoreImpl.sApplication, getClass().getName(),
				"com.solratec.plugin.ZSPlugin", "getModel", parameterValues, parameterTypes);
		if (push != null) {
			ZSPush.setPushModel(push);
		}
	}
	
	public void preLogin(IZSOpenListenter listener) {
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSOpenListenter.class };
		invokeMethodOpenSdk("preLogin", parameterValues, parameterTypes);
	}
	
	/**
	 * The varargs are copied into a new Object[] that is passed as one third argument, matching a
	 * (String, String, Object[]) target; with no varargs an empty array is sent.
	 */
	public Object callFunction(String pluginName, String funcName, Object... args) {
		Object[] argValues = new Object[args.length];
		for (int i = 0; i < args.length; ++i) {
			argValues[i] = args[i];
		}
		Object[] parameterValues = new Object[] { pluginName, funcName, argValues };
		// new Object[]{}.getClass() is Object[].class.
		Class<?>[] parameterTypes = new Class[] { String.class, String.class, new Object[]{}.getClass() };
		return InvokeHelper.invokeMethod(ZSOpenCoreImpl.sApplication, getClass().getName(),
				"com.solratec.plugin.ZSPlugin", "callFunction", parameterValues, parameterTypes);
	}
	
	/**
	 * data is passed through without the copy callFunction makes. invokeStaticMethod takes the
	 * type array before the value array, the reverse order of invokeMethod.
	 */
	public Object callObjectFunction(Object obj, String funcName, Object... data) {
		Object[] parameterValues = new Object[] {obj, funcName, data};
		Class<?>[] parameterTypes = new Class[] { Object.class, String.class, new Object[]{}.getClass() };
		return InvokeHelper.invokeStaticMethod("com.solratec.util.ZSInvokeHelper", "callObjectFunction", parameterTypes, parameterValues);
	}
	
	public Object getFieldValueByFieldName(Object obj, String fieldName) {
		Object[] parameterValues = new Object[] {obj, fieldName};
		Class<?>[] parameterTypes = new Class[] {Object.class, String.class};
		return InvokeHelper.invokeStaticMethod("com.solratec.util.ZSInvokeHelper", "getFieldValueByFieldName", parameterTypes, parameterValues);
	}
	
	public boolean isSupportPlugin(String pluginName) {
		Object[] parameterValues = new Object[] {pluginName};
		Class<?>[] parameterTypes = new Class<?>[] {String.class};
		// The boolean cast unboxes, so a null reflective result throws NullPointerException.
		return (boolean)InvokeHelper.invokeMethod(sApplication, getClass().getName(), "com.solratec.plugin.ZSPlugin",
				"isSupportPlugin", parameterValues, parameterTypes);
	}
	
	public boolean isSupportPluginFunction(String pluginName, String funcName) {
		Object[] parameterValues = new Object[] {pluginName, funcName};
		Class<?>[] parameterTypes = new Class<?>[] {String.class, String.class};
		return (boolean)InvokeHelper.invokeMethod(sApplication, getClass().getName(), "com.solratec.plugin.ZSPlugin",
				"isSupportPluginFunction", parameterValues, parameterTypes);
	}
	
	/**
	 * These callback setters register with the channel library, not the SDK class.
	 */
	public void setAntiAddictionCallBack(IZSAntiAddictionListener callback) {
		Object[] parameterValues = new Object[] { callback };
		Class<?>[] parameterTypes = new Class[] { IZSAntiAddictionListener.class };
		invokeMethodChannelUtil("setAntiAddictionCallBack", parameterValues, parameterTypes);
	}
	
	public void setLoginCallBack(IZSListener listener) {
		Object[] parameterValues = new Object[] { listener };
		// As for every reflective call here, the declared interface type must match the target's
		// parameter type exactly for the lookup to succeed.
		Class<?>[] parameterTypes = new Class[] { IZSListener.class };
		invokeMethodChannelUtil("setLoginCallBack", parameterValues, parameterTypes);
	}
	
	public void setLogoutCallBack(IZSListener listener) {
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSListener.class };
		invokeMethodChannelUtil("setLogoutCallBack", parameterValues, parameterTypes);
	}
	
	public void setExitCallBack(IZSListener listener) {
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSListener.class };
		invokeMethodChannelUtil("setExitCallBack", parameterValues, parameterTypes);
	}
	
	public void setPayCallBack(IZSOpenListenter callback) {
		Object[] parameterValues = new Object[] { callback };
		Class<?>[] parameterTypes = new Class[] { IZSOpenListenter.class };
		invokeMethodChannelUtil("setPayCallBack", parameterValues, parameterTypes);
	}
	
	public void setSwitchCallBack(IZSListener listener) {
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSListener.class };
		invokeMethodChannelUtil("setSwitchCallBack", parameterValues, parameterTypes);
	}

	public String getAdvertCode() {
		return (String) invokeMethodChannelUtil("getAdvertCode");
	}
	
	public String getUserOrigin() {
		return (String) invokeMethodChannelUtil("getUserOrigin");
	}
	
	public boolean isShowExitDialog() {
		return (boolean) invokeMethodChannelUtil("isShowExitDialog");
	}
	
	public void enterPlatform(Activity activity, IZSListener listener) {
		Object[] parameterValues = new Object[] { activity, listener };
		Class<?>[] parameterTypes = new Class[] { Activity.class, IZSListener.class };
		invokeMethodChannelUtil("enterPlatform", parameterValues, parameterTypes);
	}
	
	public void doRealNameVerify(IZSListener listener) {
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSListener.class };
		invokeMethodChannelUtil("doRealNameVerify", parameterValues, parameterTypes);
	}
	
	public void showFloatView(Activity activity) {
		Object[] parameterValues = new Object[] { activity };
		Class<?>[] parameterTypes = new Class[] { Activity.class };
		invokeMethodChannelUtil("showFloatView", parameterValues, parameterTypes);
	}
	
	public void dismissFloatView(Activity activity) {
		Object[] parameterValues = new Object[] { activity };
		Class<?>[] parameterTypes = new Class[] { Activity.class };
		invokeMethodChannelUtil("dismissFloatView", parameterValues, parameterTypes);
	}
	
	public void reportData(Activity activity, HashMap<String, Object> info) {
		Object[] parameterValues = new Object[] { activity, info};
		Class<?>[] parameterTypes = new Class[] { Activity.class, HashMap.class };
		invokeMethodChannelUtil("reportData", parameterValues, parameterTypes);
	}
	
	public void setAntiAddictGameStart() {
		invokeMethodChannelUtil("setAntiAddictGameStart");
	}
	
	public void setAntiAddictGameEnd() {
		invokeMethodChannelUtil("setAntiAddictGameEnd");
	}
	
	public void doQueryPurchasesThird() {
		invokeMethodChannelUtil("doQueryPurchasesThird");
	}
	
	public void doLogin(Bundle bundle) {
		Object[] parameterValues = new Object[] { bundle };
		Class<?>[] parameterTypes = new Class[] { Bundle.class };
		invokeMethodChannelUtil("doLogin", parameterValues, parameterTypes);
	}
	
	public void doLogout() {
		invokeMethodChannelUtil("doLogout");
	}
	
	public void doSwitchAccount() {
		invokeMethodChannelUtil("doSwitchAccount");
	}
	
	public void doExit() {
		invokeMethodChannelUtil("doExit");
	}
	
	/**
	 * Payment goes to the channel library, with ZSPayInfo declared as the parameter type.
	 */
	public void doPay(ZSPayInfo info) {
		Object[] parameterValues = new Object[] { info };
		Class<?>[] parameterTypes = new Class[] { ZSPayInfo.class };
		invokeMethodChannelUtil("doPay", parameterValues, parameterTypes);
	}

	/**
	 * 
	 * @param newConfig
	 *            The new device configuration.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		// Like the activity hooks that follow, this forwards its arguments unchanged to the SDK
		// class.
		Object[] parameterValues = new Object[] { newConfig };
		Class<?>[] parameterTypes = new Class[] { Configuration.class };
		invokeMethodOpenSdk("onConfigurationChanged", parameterValues, parameterTypes);
	}

	public void onCreate(Activity activity) {
		Object[] parameterValues = new Object[] { activity };
		Class<?>[] parameterTypes = new Class[] { Activity.class };
		invokeMethodOpenSdk("onCreate", parameterValues, parameterTypes);
	}

	public void onStart(Activity activity) {
		Object[] parameterValues = new Object[] { activity };
		Class<?>[] parameterTypes = new Class[] { Activity.class };
		invokeMethodOpenSdk("onStart", parameterValues, parameterTypes);
	}

	public void onResume(Activity activity) {
		Object[] parameterValues = new Object[] { activity };
		Class<?>[] parameterTypes = new Class[] { Activity.class };
		invokeMethodOpenSdk("onResume", parameterValues, parameterTypes);
	}

	public void onPause(Activity activity) {
		Object[] parameterValues = new Object[] { activity };
		Class<?>[] parameterTypes = new Class[] { Activity.class };
		invokeMethodOpenSdk("onPause", parameterValues, parameterTypes);
	}

	public void onStop(Activity activity) {
		Object[] parameterValues = new Object[] { activity };
		Class<?>[] parameterTypes = new Class[] { Activity.class };
		invokeMethodOpenSdk("onStop", parameterValues, parameterTypes);
	}

	public void onRestart(Activity activity) {
		Object[] parameterValues = new Object[] { activity };
		Class<?>[] parameterTypes = new Class[] { Activity.class };
		invokeMethodOpenSdk("onRestart", parameterValues, parameterTypes);
	}

	public void onDestroy(Activity activity) {
		Object[] parameterValues = new Object[] { activity };
		Class<?>[] parameterTypes = new Class[] { Activity.class };
		invokeMethodOpenSdk("onDestroy", parameterValues, parameterTypes);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Object[] parameterValues = new Object[] { activity, intent };
		Class<?>[] parameterTypes = new Class[] { Activity.class, Intent.class };
		invokeMethodOpenSdk("onNewIntent", parameterValues, parameterTypes);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are boxed but declared int.class, so the primitive signature
		// is matched.
		Object[] parameterValues = new Object[] { activity, requestCode, resultCode, data };
		Class<?>[] parameterTypes = new Class[] { Activity.class, int.class, int.class, Intent.class };
		invokeMethodOpenSdk("onActivityResult", parameterValues, parameterTypes);
	}
	
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		Object[] parameterValues = new Object[] { activity, requestCode, permissions, grantResults };
		// The array types are declared as String[].class and int[].class; the arrays are passed as
		// single arguments, not spread.
		Class<?>[] parameterTypes = new Class[] { Activity.class, int.class, String[].class, int[].class };
		invokeMethodOpenSdk("onRequestPermissionsResult", parameterValues, parameterTypes);
	}
	
	public String getWifiName() {
		return (String) invokeMethodOpenSdk("getWifiName");
	}
	
	/**
	 * The int cast unboxes, so a null reflective result throws NullPointerException.
	 */
	public int getNetworkType() {
		return (int) invokeMethodOpenSdk("getNetworkType");
	}
	
	public String getDeviceIMEI() {
		return (String) invokeMethodOpenSdk("getDeviceIMEI");
	}
	
	public String getDeviceIdentifier() {
		return (String) invokeMethodOpenSdk("getDeviceIdentifier");
	}
	
	public String getAPKComment() {
		return (String) invokeMethodOpenSdk("getAPKComment");
	}
	
	public String getOaid() {
		return (String) invokeMethodOpenSdk("getOaid");
	}
	
	public String getIp() {
		return (String) invokeMethodOpenSdk("getIp");
	}
	
	/**
	 * The listener is stored first so that reInitSdk can replay this request. The replay always
	 * uses this one-argument form.
	 */
	public void requestPermission(IZSPermissionListener listener) {
		mPermissionListener = listener;
		Object[] parameterValues = new Object[] { listener };
		Class<?>[] parameterTypes = new Class[] { IZSPermissionListener.class };
		invokeMethodOpenSdk("requestPermission", parameterValues, parameterTypes);
	}
	
	/**
	 * This also overwrites mPermissionListener, but the permission array is not kept, so a replay
	 * after reInitSdk goes through the one-argument overload.
	 */
	public void requestPermission(String[] permissions, IZSPermissionListener listener) {
		mPermissionListener = listener;
		Object[] parameterValues = new Object[] { permissions, listener };
		Class<?>[] parameterTypes = new Class[] { String[].class, IZSPermissionListener.class };
		invokeMethodOpenSdk("requestPermission", parameterValues, parameterTypes);
	}

}
