/*
 * Serves as the facade a host app calls into. initApplication validates configuration (package
 * number and four meta-data keys) into ZSDataCache and starts the device, report, user,
 * controller, channel and plugin subsystems. initActivity records the activity and wraps the
 * caller's listener so results arrive on the main thread. Channel-level activity setup then runs
 * from the permission callbacks for request code 10891. Account, payment and report calls create a
 * dye id, wrap the callback through getGameListenter and delegate to ZSController or ZSPay, and
 * lifecycle hooks forward to ChannelUtil and ZSPlugin. The flags that initActivity reads are
 * written only by initApplication, so initApplication has to run first.
 */
package com.solratec.zsopensdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOaidListenter;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.listener.IZSPermissionListener;
import com.solratec.opencore.ZSOpenCoreImpl;
import com.solratec.plugin.BasePlugModel;
import com.solratec.plugin.ZSPlugin;
import com.solratec.util.DeviceUtil;
import com.solratec.util.DyeUtil;
import com.solratec.util.IPUtil;
import com.solratec.util.PermissionsUtil;
import com.solratec.util.ZSInvokeHelper;
import com.solratec.util.ZSMetaUtil;
import com.solratec.util.ZipCommentUtils;
import com.solratec.zschannel.ChannelUtil;
import com.solratec.zscommon.ZSAppPreference;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zscommon.ZSLoginConfigCache;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zscommon.ZSUserBeanMgr;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;
import com.solratec.zslog.ZSLogTaskReporter;

import java.util.List;
import java.util.Properties;

/**
 * Implements the PermissionsUtil callback so that the helper built in requestPermission reports
 * grant and denial results back to this object.
 */
public class ZSOpenSdk implements PermissionsUtil.IPermissionsCallback {
    private final String TAG = "ZSOpenSdk";
    /**
     * Static, so it outlives destroyInstances. It is set only by initActivity, and
     * requestPermission, initActivityPermission and ZSPay use it, which means they see null until
     * initActivity has run.
     */
    private static Activity sActivity = null;
    private static Application sApplication = null;
    private IZSListener mInitListener;
    private IZSPermissionListener mPermissionListener;
    /**
     * Bound to the main looper. Every listener result is posted through it, so callers receive
     * callbacks on the UI thread whichever thread ZSController or ChannelUtil replies on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first getInstance call. destroyInstances clears it, so the next call builds a
     * new object whose flags and listeners start unset, while the static activity, application and
     * handler keep their values.
     */
    private static ZSOpenSdk sZSOpenSdk = null;

    /**
     * Kept after a request so onActivityResult and onRequestPermissionsResult can hand the
     * system's results back to the helper; it stays null until requestPermission is called.
     */
    private PermissionsUtil mPermissionHelper;
    /**
     * Result of ChannelUtil.initApplication. It stays false if initApplication returns early or
     * throws before reaching that call, and initActivity then fails with ERR_INIT_CHANNEL_FAIL.
     */
    private boolean mInitChannelStatus = false;
    /**
     * Written by checkProperties during initApplication. initActivity refuses to continue with
     * ERR_READ_PROPERTIES_FAILED while it is false.
     */
    private boolean mCheckPropertiesStatus = false;

    /**
     * Becomes true after the first channel activity init. Later permission results repeat that
     * init only when getReInitSdk returns true, and the open-app product report is sent only
     * before it is set.
     */
    private boolean isInitActivityOnPermission;

    public ZSOpenSdk() {

    }


    public static ZSOpenSdk getInstance() {
        if (sZSOpenSdk == null) {
            sZSOpenSdk = new ZSOpenSdk();
        }
        return sZSOpenSdk;
    }

    /**
     * Stores the listener and starts a request with code 10891, the code the two permission
     * callbacks treat as the trigger for initActivityPermission. It uses sActivity, so
     * initActivity should have stored the activity first.
     */
    public void requestPermission(String[] permissions, IZSPermissionListener listener) {
        mPermissionListener = listener;
        mPermissionHelper = PermissionsUtil.with(sActivity)
                .setCallBack(this)
                .requestCode(10891)
                .permissions(permissions)
                .request();
    }

    public static void destroyInstances() {
        ZSLog.info("ZSOpenSdk", "destroyInstances() called");
        sZSOpenSdk = null;
    }

    /**
     * Requests the default set of Wi-Fi state, Wi-Fi change, network state and internet
     * permissions.
     */
    public void requestPermission(IZSPermissionListener listener) {
        requestPermission(new String[]{Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET}, listener);
    }

    /**
     * For code 10891, runs the channel activity init before telling the caller's listener, so the
     * SDK-side setup is under way when the host hears of the grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, String... permission) {
        ZSLog.info(TAG, "onPermissionsGranted requestCode:" + requestCode + " permission:" + permission);
        if (requestCode == 10891) {
            initActivityPermission();
        }

        if (mPermissionListener != null) {
            mPermissionListener.onPermissionsGranted(requestCode, permission);
        }
    }

    /**
     * A denial of code 10891 still runs initActivityPermission, so channel setup proceeds whether
     * or not the user grants; only the caller's listener learns the outcome.
     */
    @Override
    public void onPermissionsDenied(int requestCode, String... permission) {
        ZSLog.info(TAG, "onPermissionsDenied requestCode:" + requestCode + " permission:" + permission);
        if (requestCode == 10891) {
            initActivityPermission();
        }
        if (mPermissionListener != null) {
            mPermissionListener.onPermissionsDenied(requestCode, permission);
        }
    }

    /**
     * Returns false at the first missing value, in the order packageNo, ZSCORE_PLATFORMPUBLICKEY,
     * ZSCORE_APPKEY, ZSCORE_SECRET, ZSCORE_SERVER_TYPE. Values read before the failure stay
     * stored; for example, a missing ZSCORE_SECRET leaves the package code, public key and app key
     * cached but no server type.
     */
    private boolean checkProperties(ZSActionType actionType) {
        // The asset path is set on every call before the lookup, so packageNo is always read
        // through that path setting.
        ZSProperties.setPropertiesPath("/assets/zsopencore.properties");
        String packageCode = ZSProperties.getValue(sApplication, "packageNo", actionType);
        // The properties value must be present even when the APK comment supplies one, because
        // this check runs before the comment is read.
        if (TextUtils.isEmpty(packageCode)) {
            ZSLog.error(TAG, actionType, "packageNo is null");
            return false;
        }
        String zipPackageCode = ZipCommentUtils.getPackageCodeFromComment(actionType);
        // A non-empty package code found in the APK zip comment replaces the properties value, so
        // one build can be re-tagged without changing its assets.
        if (!TextUtils.isEmpty(zipPackageCode)) {
            packageCode = zipPackageCode;
        }
        ZSDataCache.getInstance().setPackageCode(packageCode);
        // The package code is written to both the in-memory cache and preferences.
        ZSAppPreference.setPackageNo(packageCode);

        String platformPublicKey = ZSMetaUtil.getMetaData(sApplication, "ZSCORE_PLATFORMPUBLICKEY");
        if (TextUtils.isEmpty(platformPublicKey)) {
            ZSLog.error(TAG, actionType, "PlatformPublicKey is null");
            return false;
        }

        ZSDataCache.getInstance().setPlatformPublicKey(platformPublicKey);

        String appKey = ZSMetaUtil.getMetaData(sApplication, "ZSCORE_APPKEY");
        if (TextUtils.isEmpty(appKey)) {
            ZSLog.error(TAG, actionType, "ZSCORE_APPKEY is null");
            return false;
        }
        ZSDataCache.getInstance().setAppKey(appKey);

        String appScret = ZSMetaUtil.getMetaData(sApplication, "ZSCORE_SECRET");
        if (TextUtils.isEmpty(appScret)) {
            ZSLog.error(TAG, actionType, "ZSCORE_SECRET is null");
            return false;
        }
        ZSDataCache.getInstance().setAppScret(appScret);

        String serverType = ZSMetaUtil.getMetaData(sApplication, "ZSCORE_SERVER_TYPE");
        if (TextUtils.isEmpty(serverType)) {
            ZSLog.error(TAG, actionType, "ZSCORE_SERVER_TYPE is null");
            return false;
        }
        ZSDataCache.getInstance().setServerType(serverType);
        return true;
    }

    /**
     * Passes null properties and application info, so nothing is injected into ZSProperties or
     * ZSMetaUtil before they are read.
     */
    public void initApplication(Application application) {
        initApplication(application, null, null);
    }

    /**
     * Runs in a fixed order: dye id, debug flag, configuration check, then subsystem startup. A
     * failed check returns before any subsystem starts, leaving mInitChannelStatus false.
     * Exceptions are printed and swallowed, so the caller only learns of a failure later through
     * initActivity's error codes.
     */
    public void initApplication(Application application, Properties properties, ApplicationInfo applicationInfo) {
        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.initApplication));
            ZSLog.info(TAG, ZSActionType.initApplication, "initApplication: start");
            // Stored before checkProperties, because that method reads meta-data and properties
            // through sApplication.
            sApplication = application;

            // Injected values are installed before checkProperties reads them, which lets a host
            // supply configuration without the asset file or manifest.
            if (properties != null) {
                ZSProperties.setProperties(properties);
            }

            if (applicationInfo != null) {
                ZSMetaUtil.setAppInfo(applicationInfo);
            }

            // The debug flag is set from meta-data before validation, so it applies even if the
            // later checks fail.
            boolean debug = ZSMetaUtil.getMetaBoolean(application, "ZSCORE_DEBUG");
            ZSDataCache.getInstance().setDebugMode(debug);

            mCheckPropertiesStatus = checkProperties(ZSActionType.initApplication);
            if (!mCheckPropertiesStatus) {
                ZSLog.error(TAG, ZSActionType.initApplication, "read properties failed");
                return;
            }
            DeviceUtil.initApplication(application);
            // The listener only logs the outcome and keeps nothing here; getOaid later reads the
            // value from ZSReportReYun instead.
            DeviceUtil.getOaid(new IZSOaidListenter() {
                @Override
                public void onSupportOaid(boolean isSupport, int code) {
                    ZSLog.info(TAG, ZSActionType.initApplication, "not support oaid");
                }

                @Override
                public void onOnIdsAvalid(String oaid) {
                    ZSLog.info(TAG, ZSActionType.initApplication, "get oaid success:" + oaid);
                }
            }, ZSActionType.initApplication);
            ZSReportReYun.initApplication(application);
            ZSUserBeanMgr.getInstance().initApplication(application);

            // The login config is requested during application init; onResume later compares
            // ZSLoginConfigCache's log level against its default.
            ZSController.getInstance().getLoginConfig(ZSActionType.initApplication);

            // Channel init runs after the controller and user setup. Its boolean result is the
            // gate initActivity checks.
            mInitChannelStatus = ChannelUtil.getInstance().initApplication(application);
            ZSPlugin.getInstance().initApplication(application);
            //删除之前的日志
            ZSLog.deleteExpiredLogAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the activity, wraps the listener, then checks in order: null activity, failed
     * configuration, failed channel init. Each failure is reported through the wrapper and ends
     * the call. Within this class, success is reported only from initActivityPermission, which is
     * reached through the callbacks for permission request 10891.
     */
    public void initActivity(Activity activity, IZSListener listener) throws Exception {
        DyeUtil.createDyeId(ZSActionType.initActivity);
        ZSLog.info(TAG, ZSActionType.initActivity, "initSdk() called with: activity = [" + activity + "]");
        sActivity = activity;

        // The wrapper posts both outcomes to the main thread and captures the caller's listener. A
        // null listener is tolerated, and onFailed then posts nothing at all.
        mInitListener = new IZSListener() {

            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode) {
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(errorCode);
                            }
                        }
                    });
                }
            }
        };

        // Called before the null check below, so ChannelUtil receives the activity exactly as
        // passed.
        ChannelUtil.getInstance().onCreate(activity);

        if (activity == null) {
            ZSLog.error(TAG, ZSActionType.initActivity, "Activity is null when attempt to init sdk");
            mInitListener.onFailed(ZSCodeConstants.ERR_ACTIVITY_NULL);
            return;
        }
        if (!mCheckPropertiesStatus) {
            ZSLog.error(TAG, ZSActionType.initActivity, "read properties failed");
            mInitListener.onFailed(ZSCodeConstants.ERR_READ_PROPERTIES_FAILED);
            return;
        }

        if (!mInitChannelStatus) {
            mInitListener.onFailed(ZSCodeConstants.ERR_INIT_CHANNEL_FAIL);
            return;
        }


        // This is the only step reached when every check passes; the success callback comes later
        // from initActivityPermission.
        ZSPay.initActivity(sActivity);
    }

    public Activity getActivity() {
        return sActivity;
    }

    /**
     * Runs the first time, or again whenever the core reports a re-init. It initializes device and
     * report helpers, sends the open-app report only on the first run, and then hands ChannelUtil
     * a listener. That listener initializes plugins before reporting success; a plugin exception
     * is printed and success is still reported. It relies on mInitListener having been set by
     * initActivity.
     */
    private void initActivityPermission() {
        ZSLog.info(TAG, "isInitActivityOnPermission() called");
        if (!isInitActivityOnPermission || getReInitSdk()) {
            ZSLog.info(TAG, "isInitActivityOnPermission() called2");
            DeviceUtil.initActivity(sActivity);
            ZSReportReYun.initActivity(sActivity);

            if (!isInitActivityOnPermission) {
                ZSProductReport.reportSucc(ZSProductReport.NODE_TYPE_OPEN_APP, ZSActionType.initActivity);
            }

            IZSListener listener = new IZSListener() {
                @Override
                public void onSuccess() {
                    try {
                        ZSPlugin.getInstance().initActivity(sActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mInitListener.onSuccess();
                }

                @Override
                public void onFailed(int errorCode) {
                    mInitListener.onFailed(errorCode);
                }
            };

            ChannelUtil.getInstance().initActivity(sActivity, listener);
            // The flag is set once ChannelUtil.initActivity returns, not when its listener fires,
            // so a second permission result during a pending channel init skips unless re-init is
            // requested.
            isInitActivityOnPermission = true;
            ZSLog.info(TAG, "isInitActivityOnPermission() finish");
        } else {
            ZSLog.info(TAG, "isInitActivityOnPermission and reInit is all false");
        }
    }

    /**
     * Looks up getReInitSdk on ZSOpenCoreImpl by name through ZSInvokeHelper. A null result counts
     * as false, and a non-null result is unboxed as a boolean.
     */
    private boolean getReInitSdk() {
        Object returnObj = ZSInvokeHelper.callObjectFunction(ZSOpenCoreImpl.getInstance(), "getReInitSdk");
        ZSLog.info(TAG, "getReInitSdk()=" + returnObj);
        if (returnObj != null) {
            return (boolean) returnObj;
        }
        return false;
    }

    public String getPackageCode() {
        return ZSDataCache.getInstance().getPackageCode();
    }

    public String getAccountInfo() {
        return ZSController.getInstance().getAccountInfo();
    }

    public List<String> getAccountInfos() {
        return ZSController.getInstance().getAccountInfos();
    }

    /**
     * Falls back to an empty string when the controller throws, so callers cannot tell "no batch
     * id" from an error.
     */
    public String getProductReportBatchID(boolean isExist) {
        try {
            return ZSController.getInstance().getProductReportBatchID(isExist);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The wrapped listener drops ZSController's response string and reports only success or the
     * error code on the main thread.
     */
    public void reportProduct(String roleId, final int roleLevel, int roleType, String vipLevel, String coins, final IZSListener listener) {
        try {
            DyeUtil.createDyeId(ZSActionType.reportProduct);
            IZSOpenListenter gameListenter = getGameListenter(listener, ZSActionType.reportProduct);
            ZSController.getInstance().reportProduct(roleId, roleLevel, roleType, vipLevel, coins, gameListenter, ZSActionType.reportProduct);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the dye id as current so the log line and controller logs share it; the wrapper deletes
     * it once a result arrives.
     */
    public void getGoodsList(String cpOrderId, String goodsId, String goodsName, final IZSOpenListenter cb) {
        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.getGoodsList));
            ZSLog.info(TAG, ZSActionType.getGoodsList, "getGoodsList() called");
            IZSOpenListenter gameListenter = getGameListenter(cb, ZSActionType.getGoodsList);
            ZSController.getInstance().getGoodsList(cpOrderId, goodsId, goodsName, gameListenter, ZSActionType.getGoodsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doUpdatePassword(String account, String oldPassword, String newPassword, String verifyCode, IZSListener listener) {
        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.doUpdatePassword));
            IZSOpenListenter gameListenter = getGameListenter(listener, ZSActionType.doUpdatePassword);
            ZSController.getInstance().doUpdatePassword(account, oldPassword, newPassword, verifyCode, gameListenter, ZSActionType.doUpdatePassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doResetPassword(final String account, String newPassword, String sign, String verifyCode, final IZSListener cb) {
        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.doResetPassword));
            IZSOpenListenter gameListenter = getGameListenter(cb, ZSActionType.doResetPassword);
            ZSController.getInstance().doResetPassword(account, newPassword, sign, verifyCode, gameListenter, ZSActionType.doResetPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindIDCard(String realName, String certNo, IZSListener listener) {

        try {
            // The dye id here is built from a plain string, while the wrapper deletes by
            // ZSActionType.bindIDCard.
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId("bindIDCard"));
            IZSOpenListenter gameListenter = getGameListenter(listener, ZSActionType.bindIDCard);
            ZSController.getInstance().bindIDCard(realName, certNo, gameListenter, ZSActionType.bindIDCard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the listener straight through with no dye id and no main-thread wrapping, so it is
     * called on whatever thread ZSController uses.
     */
    public void preLogin(IZSOpenListenter listener) {

        ZSController.getInstance().preLogin(listener);
    }

    public void queryAccount(final IZSOpenListenter cb) {

        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.queryAccount));
            IZSOpenListenter gameListenter = getGameListenter(cb, ZSActionType.queryAccount);
            ZSController.getInstance().queryAccount(gameListenter, ZSActionType.queryAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAccessToken(final IZSListener listener) {

        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.getAccessToken));
            IZSOpenListenter gameListenter = getGameListenter(listener, ZSActionType.getAccessToken);
            ZSController.getInstance().getAccessToken(gameListenter, ZSActionType.getAccessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached token without a network call and returns an empty string if the cache
     * throws.
     */
    public String getAccessTokenInfo() {
        try {
            return ZSDataCache.getInstance().getAccessToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The wrapper keeps ZSController's response string, so the caller's onSuccess receives the
     * ticket data.
     */
    public void getTicket(String oldSign, String nonceString, String timestamp, IZSOpenListenter listener) {
        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId("getTicket"));
            IZSOpenListenter gameListenter = getGameListenter(listener, ZSActionType.getTicket);
            ZSController.getInstance().getTicket(oldSign, nonceString, timestamp, gameListenter, ZSActionType.getTicket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendSms(String account, int areaCode, int msgId, String moduleId, IZSListener listener) {
        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.sendSms));
            IZSOpenListenter gameListenter = getGameListenter(listener, ZSActionType.sendSms);
            ZSController.getInstance().sendSms(account, areaCode, msgId, moduleId, gameListenter, ZSActionType.sendSms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dye id is created from a string name, and the wrapper deletes it by
     * ZSActionType.doPromoteByMobile.
     */
    public void doPromoteByMobile(String password, String newPassword, String saveEmail, String code, IZSListener listener) {


        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId("doPromoteByMobile"));
            IZSOpenListenter gameListenter = getGameListenter(listener, ZSActionType.doPromoteByMobile);
            ZSController.getInstance().doPromoteByMobile(password, newPassword, saveEmail, code, gameListenter, ZSActionType.doPromoteByMobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapts a caller's IZSOpenListenter: the response or error code is posted to the main thread,
     * and the dye id is deleted right away on the replying thread, so deletion happens before the
     * caller's callback runs. A null cb is allowed and the result is dropped.
     */
    private IZSOpenListenter getGameListenter(final IZSOpenListenter cb, final ZSActionType actionType) {
        return new IZSOpenListenter() {
            @Override
            public void onSuccess(final String response) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onSuccess(response);
                        }
                    }
                });

                DyeUtil.deleteDyeId(actionType);
            }

            @Override
            public void onFailed(final int errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onFailed(errorCode);
                        }
                    }
                });

                DyeUtil.deleteDyeId(actionType);
            }
        };
    }

    /**
     * Same adapter for IZSListener: the response string is discarded, and only success or the
     * error code reaches the caller.
     */
    private IZSOpenListenter getGameListenter(final IZSListener cb, final ZSActionType actionType) {
        return new IZSOpenListenter() {
            @Override
            public void onSuccess(final String response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onSuccess();
                        }
                    }
                });

                DyeUtil.deleteDyeId(actionType);
            }

            @Override
            public void onFailed(final int errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onFailed(errorCode);
                        }
                    }
                });

                DyeUtil.deleteDyeId(actionType);
            }
        };
    }

    public void doPromoteByWX(IZSListener listener) {
        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.doPromoteByWX));
            IZSOpenListenter gameListenter = getGameListenter(listener, ZSActionType.doPromoteByWX);
            ZSController.getInstance().doPromoteByWX(gameListenter, ZSActionType.doPromoteByWX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doPromoteByFaceBook(String token, IZSListener listener) {
        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.doPromoteByFaceBook));
            IZSOpenListenter gameListenter = getGameListenter(listener, ZSActionType.doPromoteByFaceBook);
            ZSController.getInstance().doPromoteByFaceBook(token, gameListenter, ZSActionType.doPromoteByFaceBook);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doPromoteByGoogle(IZSListener listener) {
        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.doPromoteByGoogle));
            IZSOpenListenter gameListenter = getGameListenter(listener, ZSActionType.doPromoteByGoogle);
            ZSController.getInstance().doPromoteByGoogle(gameListenter, ZSActionType.doPromoteByGoogle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDebugMode(boolean debugEnabled) {

        ZSDataCache.getInstance().setDebugMode(debugEnabled);
    }

    /**
     * Payment methods come from ZSPay rather than ZSController, still through the main-thread
     * wrapper.
     */
    public void getPayWay(IZSOpenListenter listenter) {
        try {
            ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.getPayWay));
            IZSOpenListenter lis = getGameListenter(listenter, ZSActionType.getPayWay);
            ZSPay.getPayWay(lis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lifecycle hook brackets its forwarding between creating and deleting the dye id for
     * that action, inside one try, so a throwing channel call skips the deletion and is only
     * printed.
     */
    public void onConfigurationChanged(Configuration configuration) {
        try {
            DyeUtil.createDyeId(ZSActionType.onConfigurationChanged);
            ChannelUtil.getInstance().onConfigurationChanged(configuration);
            DyeUtil.deleteDyeId(ZSActionType.onConfigurationChanged);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Activity activity) {
        try {
            DyeUtil.createDyeId(ZSActionType.onCreate);
            ChannelUtil.getInstance().onCreate(activity);
            DyeUtil.deleteDyeId(ZSActionType.onCreate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart(Activity activity) {
        try {
            DyeUtil.createDyeId(ZSActionType.onStart);
            ChannelUtil.getInstance().onStart(activity);
            DyeUtil.deleteDyeId(ZSActionType.onStart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the configured log level is below the default, a log report task is scheduled with
     * 300000 ms (5 × 60 × 1000, five minutes); onStop cancels it.
     */
    public void onResume(Activity activity) {
        try {
            DyeUtil.createDyeId(ZSActionType.onResume);
            ChannelUtil.getInstance().onResume(activity);
            ZSPlugin.getInstance().onResume(activity);
            if (ZSLoginConfigCache.getLogLevel() < ZSLoginConfigCache.defaultLogLevel) {
                ZSLogTaskReporter.getInstance().schedule(5 * 60 * 1000, ZSActionType.onResume);
            }

            DyeUtil.deleteDyeId(ZSActionType.onResume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause(Activity activity) {
        try {
            DyeUtil.createDyeId(ZSActionType.onPause);
            ChannelUtil.getInstance().onPause(activity);
            ZSPlugin.getInstance().onPause(activity);
            DyeUtil.deleteDyeId(ZSActionType.onPause);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the log report task scheduled in onResume, so reporting stops while the activity is
     * not visible.
     */
    public void onStop(Activity activity) {
        try {

            DyeUtil.createDyeId(ZSActionType.onStop);
            ChannelUtil.getInstance().onStop(activity);
            ZSLogTaskReporter.getInstance().cancel();
            ZSPlugin.getInstance().onStop(activity);
            DyeUtil.deleteDyeId(ZSActionType.onStop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRestart(Activity activity) {
        try {
            DyeUtil.createDyeId(ZSActionType.onRestart);
            ChannelUtil.getInstance().onRestart(activity);
            ZSPlugin.getInstance().onRestart(activity);
            DyeUtil.deleteDyeId(ZSActionType.onRestart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy(Activity activity) {
        try {
            DyeUtil.createDyeId(ZSActionType.onDestroy);
            ChannelUtil.getInstance().onDestroy(activity);
            ZSPlugin.getInstance().onDestroy(activity);
            DyeUtil.deleteDyeId(ZSActionType.onDestroy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        try {
            DyeUtil.createDyeId(ZSActionType.onNewIntent);
            ChannelUtil.getInstance().onNewIntent(activity, intent);
            ZSPlugin.getInstance().onNewIntent(activity, intent);
            DyeUtil.deleteDyeId(ZSActionType.onNewIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Results go to the channel, then to plugins, then to the permission helper if a request was
     * made, so permission flows that come back through an activity result can still finish.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            DyeUtil.createDyeId(ZSActionType.onActivityResult);
            ChannelUtil.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            ZSPlugin.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            if (mPermissionHelper != null) {
                mPermissionHelper.onActivityResult(requestCode, resultCode, data);
            }
            DyeUtil.deleteDyeId(ZSActionType.onActivityResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plugins see permission results before the channel here, the reverse of the order used by the
     * other hooks. The helper is last and may fire onPermissionsGranted or onPermissionsDenied.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        try {
            DyeUtil.createDyeId(ZSActionType.onRequestPermissionsResult);
            ZSPlugin.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            ChannelUtil.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            if (mPermissionHelper != null) {
                mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            DyeUtil.deleteDyeId(ZSActionType.onRequestPermissionsResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when DeviceUtil throws.
     */
    public String getWifiName() {
        try {
            return DeviceUtil.getWifiName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns 0 when DeviceUtil throws, so 0 stands for both that value and an error.
     */
    public int getNetworkType() {
        try {
            return DeviceUtil.getNetworkType();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Brackets the lookup with the dye id for its action, so DeviceUtil's logging is tagged. Any
     * exception returns an empty string.
     */
    public String getDeviceIMEI() {
        try {
            DyeUtil.createDyeId(ZSActionType.getDeviceIMEI);
            String result = DeviceUtil.getDeviceIMEI(ZSActionType.getDeviceIMEI);
            DyeUtil.deleteDyeId(ZSActionType.getDeviceIMEI);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    public String getDeviceIdentifier() {
        try {
            DyeUtil.createDyeId(ZSActionType.getDeviceIdentifier);
            String result = DeviceUtil.getDeviceIdentifier(ZSActionType.getDeviceIdentifier);
            DyeUtil.deleteDyeId(ZSActionType.getDeviceIdentifier);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads the raw APK zip comment, the same source checkProperties uses to override the package
     * code.
     */
    public String getAPKComment() {
        try {
            DyeUtil.createDyeId(ZSActionType.getAPKComment);
            String result = ZipCommentUtils.getAPKComment(ZSActionType.getAPKComment);
            DyeUtil.deleteDyeId(ZSActionType.getAPKComment);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads the OAID held by ZSReportReYun, not the value logged by the DeviceUtil callback in
     * initApplication. Returns an empty string on error.
     */
    public String getOaid() {
        try {
            return ZSReportReYun.getOaid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns an empty string when IPUtil throws.
     */
    public String getIp() {
        try {
            return IPUtil.getIp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //插件
    public BasePlugModel getModel(String pluginName) {
        return ZSPlugin.getInstance().getModel(pluginName);
    }

    /**
     * Lets a host check plugin availability by name before calling getModel or callFunction.
     */
    public boolean isSupportPlugin(String pluginName) {
        return ZSPlugin.getInstance().isSupportPlugin(pluginName);
    }

    public boolean isSupportPluginFunction(String pluginName, String functionName) {
        return ZSPlugin.getInstance().isSupportPluginFunction(pluginName, functionName);
    }

    /**
     * Calls a plugin function by name with the given arguments and returns whatever ZSPlugin
     * returns. Unlike the other delegates, it has no exception handling or dye id.
     */
    public Object callFunction(String pluginName, String functionName, Object[] args) {
        return ZSPlugin.getInstance().callFunction(pluginName, functionName, args);
    }
}
