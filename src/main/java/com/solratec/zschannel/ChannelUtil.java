/*
 * Acts as a process-wide facade between the game-facing SDK API and one pluggable ZSChannel
 * implementation, whose class name, channel name, type and JSON settings come from application
 * properties. initApplication must succeed first: it reads the properties, builds the channel by
 * reflection and registers five internal result listeners. Only then does mInitSuccess turn true,
 * and every forwarding method checks that flag first. Results the channel reports arrive at those
 * internal listeners. They post to a shared main-looper Handler, relay to whichever listener the
 * application set through the setXxxCallBack methods, and delete the dye id created when the
 * action started. Login requests are routed by a "type" value in a Bundle, either to the channel
 * itself or to a ZSController method. All of those paths report back through the same login
 * listener.
 */
package com.solratec.zschannel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSAntiAddictionListener;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.plugin.ZSPlugin;
import com.solratec.util.DyeUtil;
import com.solratec.util.ZSInvokeHelper;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;
import com.solratec.zsopensdk.ZSController;

import java.util.HashMap;

import org.json.JSONObject;

public class ChannelUtil {

  /**
   * Tag used for every log record written by this class.
   */
  private String TAG = "ChannelUtil";

  /**
   * The only two accepted channelType values; initApplication rejects any other parsed number.
   */
  public static final int OFFICIAL = 1;
  public static final int CHANNEL = 2;
  /**
   * Created lazily by getInstance and never replaced afterwards.
   */
  private static ChannelUtil sChannelUtil = null;
  /**
   * Set by initActivity and passed to showFloatView after a successful login; it stays null until
   * initActivity runs.
   */
  private Activity m_activity;
  /**
   * Stays 0 until parseData reads channelType, and 0 fails the OFFICIAL/CHANNEL check in
   * initApplication.
   */
  private int mChannelType = 0;
  private String mChannelName = "";
  private String mChannelPath = "";
  private String mChannelData = "";
  /**
   * Null when channelData is missing or is not valid JSON; initApplication then stops with a
   * ChannelData error.
   */
  private JSONObject mChannelDataJson;
  /**
   * Built by reflection in initApplication; it is non-null whenever mInitSuccess is true.
   */
  private ZSChannel mChannel;
  /**
   * Set only at the end of a fully successful initApplication, after all callbacks are registered.
   * Every public forwarder tests it before touching mChannel.
   */
  private boolean mInitSuccess = false;
  /**
   * Bound to the main looper, so application callbacks run on the UI thread whatever thread the
   * channel or controller reports from.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());
  private IZSAntiAddictionListener m_antiaddictionListener;

  /**
   * Shared login result listener. It is handed to the channel and to every ZSController login
   * call, so all login paths end here. On success it first loads three ad slots and requests
   * verified info on the reporting thread. It then switches to the main thread to notify the
   * application, show the float view and delete the doLogin dye id.
   */
  private IZSOpenListenter m_loginCallBackListener =
      new IZSOpenListenter() {

        @Override
        public void onSuccess(String msg) {
          ZSPlugin.getInstance().loadAd("BannerExpressAd");
          ZSPlugin.getInstance().loadAd("InteractionExpressAd");
          ZSPlugin.getInstance().loadAd("TTRewardVideoAd");
          // getThirdVerifiedInfo creates its own dye id. If init has not succeeded it only logs
          // and returns.
          getThirdVerifiedInfo();

          mainHandler.post(
              new Runnable() {

                public void run() {
                  if (m_loginListener != null) {
                    m_loginListener.onSuccess();
                  } else {
                    ZSLog.error(ChannelUtil.this.TAG, ZSActionType.doLogin, "login listenter is null");
                  }
                  // Uses whatever activity initActivity stored; showFloatView passes it to the
                  // channel unchanged.
                  showFloatView(m_activity);
                  DyeUtil.deleteDyeId(ZSActionType.doLogin);
                }
              });
        }

        @Override
        public void onFailed(final int msg) {

          // The failure code is captured as a final int, so the posted runnable delivers the same
          // value later on the main thread.
          mainHandler.post(
              new Runnable() {

                public void run() {
                  if (m_loginListener != null) {
                    m_loginListener.onFailed(msg);
                  } else {
                    ZSLog.error(ChannelUtil.this.TAG, ZSActionType.doLogin, "login listenter is null");
                  }
                  DyeUtil.deleteDyeId(ZSActionType.doLogin);
                }
              });

          // Runs on the reporting thread, not inside the posted runnable. The code is sent as its
          // decimal string, for example failure code 5 becomes "5".
          if (mChannel != null) {
            mChannel.reportPlatformLogin("" + msg);
          }
        }
      };

  /**
   * Application login listener, null until setLoginCallBack is called. While it is null, results
   * are only logged.
   */
  private IZSListener m_loginListener;

  private IZSListener m_logoutLister;
  private IZSListener m_exitLister;
  private IZSListener m_switchListener;
  private IZSOpenListenter m_payListener;

  /**
   * Double-checked creation, so the lock is taken only while the instance is still null.
   */
  public static ChannelUtil getInstance() {
    if (sChannelUtil == null) {
      synchronized (ChannelUtil.class) {
        if (sChannelUtil == null) {
          sChannelUtil = new ChannelUtil();
        }
      }
    }
    return sChannelUtil;
  }

  /**
   * Validates the parsed configuration in a fixed order and returns false at the first problem,
   * leaving mInitSuccess false. The checks are channel name, type, class path, then JSON data.
   */
  public boolean initApplication(Application application) {

    parseData(application);

    if (TextUtils.isEmpty(mChannelName)) {
      ZSLog.error(TAG, ZSActionType.initApplication, "config error channelName");
      return false;
    }

    // For example, channelType "3" parses to 3 and is rejected here.
    if (mChannelType != OFFICIAL && mChannelType != CHANNEL) {
      ZSLog.error(TAG, ZSActionType.initApplication, "config error channelType");
      return false;
    }
    ZSLog.info(TAG, ZSActionType.initApplication, "config  channelType: " + mChannelType);

    if (TextUtils.isEmpty(mChannelPath)) {
      ZSLog.error(TAG, ZSActionType.initApplication, "config error channelPath");
      return false;
    }

    if (TextUtils.isEmpty(mChannelData) || mChannelDataJson == null) {
      ZSLog.error(TAG, ZSActionType.initApplication, "config error ChannelData");
      return false;
    }

    // The catch also covers a ClassCastException when the named class is not a ZSChannel. It
    // covers exceptions thrown by the channel's own initApplication too.
    try {
      // The class named by channelPath is instantiated with the channel name as its single
      // constructor argument.
      mChannel =
          (ZSChannel)
              ZSInvokeHelper.newInstance(
                  mChannelPath, new Object[] {mChannelName });
      if (mChannel == null) {
        ZSLog.error(TAG, ZSActionType.initApplication, "create channel fail");
        return false;
      }

      boolean channelInitialized = mChannel.initApplication(application, mChannelDataJson);

      if (!channelInitialized) {
        ZSLog.error(
            TAG,
            ZSActionType.initApplication,
            "mChannel initApplication fail ,please check config channelData");
        return false;
      }
      ZSLog.info(TAG, ZSActionType.initApplication, "set Listenr");
      // Callbacks are registered only after the channel initialised. They are set before
      // mInitSuccess becomes true, so no forwarded call reaches a channel without listeners.
      mChannel.setExitCallBack(m_exitCallBackLister);

      mChannel.setLoginCallBack(m_loginCallBackListener);
      mChannel.setSwitchCallBack(m_switchCallBackListener);
      mChannel.setLogoutCallBack(m_logoutCallBackLister);
      mChannel.setPayCallBack(m_payCallBackListener);

      mInitSuccess = true;
    } catch (Exception e) {
      e.printStackTrace();
      ZSLog.error(
          TAG,  ZSActionType.initApplication, "create channel fail" + e.getMessage());

      return false;
    }
    return true;
  }

  /**
   * The caller's listener goes straight to the channel, unlike other results. It is not posted to
   * the main thread and no dye id is managed here. The second argument is always null.
   */
  public void initActivity(Activity activity, IZSListener initCallBackLister) {

    if (!mInitSuccess) {

      ZSLog.error(TAG,  ZSActionType.initActivity, " initActivity channel init fail...");
      return;
    }

    m_activity = activity;

    mChannel.init(activity, null, initCallBackLister);
  }

  public String getChannelName() {

    return mChannelName;
  }

  public int getChannelType() {

    return mChannelType;
  }

  /**
   * The dye id is deleted here only on the failure path. On success the string comes straight from
   * the channel.
   */
  public String getAdvertCode() {
    DyeUtil.createDyeId(ZSActionType.getAdvertCode);
    if (!mInitSuccess) {

      ZSLog.error(TAG,  ZSActionType.getAdvertCode, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.getAdvertCode);
      return "";
    }

    return mChannel.getAdvertCode();
  }

  public String getUserOrigin() {
    DyeUtil.createDyeId(ZSActionType.getUserOrigin);
    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.getUserOrigin, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.getUserOrigin);
      return "";
    }

    return mChannel.getUserOrigin();
  }

  /**
   * Returns false both when init failed and when the channel says not to show the dialog.
   */
  public boolean isShowExitDialog() {
    DyeUtil.createDyeId(ZSActionType.isShowExitDialog);

    if (!mInitSuccess) {

      ZSLog.error(TAG,  ZSActionType.isShowExitDialog, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.isShowExitDialog);
      return false;
    }

    return mChannel.isShowExitDialog();
  }

  /**
   * Wraps the caller's listener so both outcomes reach it on the main thread. The listener is
   * dereferenced without a null check, so callers must pass one.
   */
  public void enterPlatform(Activity activity, IZSListener enterPlatformCallBackLister) {
    DyeUtil.createDyeId(ZSActionType.enterPlatform);
    if (!mInitSuccess) {

      ZSLog.error(TAG,  ZSActionType.enterPlatform, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.enterPlatform);
      return;
    }

    IZSOpenListenter enterPlatformListener =
        new IZSOpenListenter() {

          @Override
          public void onSuccess(String msg) {

            mainHandler.post(
                new Runnable() {

                  public void run() {
                    enterPlatformCallBackLister.onSuccess();
                  }
                });
          }

          @Override
          public void onFailed(final int msg) {

            mainHandler.post(
                new Runnable() {

                  public void run() {
                    enterPlatformCallBackLister.onFailed(msg);
                  }
                });
          }
        };
    mChannel.enterPlatform(activity, enterPlatformListener);
  }

  public void getThirdVerifiedInfo() {
    DyeUtil.createDyeId(ZSActionType.getThirdVerifiedInfo);
    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.getThirdVerifiedInfo, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.getThirdVerifiedInfo);
      return;
    }

    mChannel.getThirdVerifiedInfo(ZSActionType.getThirdVerifiedInfo);
  }

  /**
   * A fixed info message is logged on every call, before the init check.
   */
  public void doRealNameVerify(IZSListener callback) {
    DyeUtil.createDyeId(ZSActionType.doRealNameVerify);
    ZSLog.info("thirdReName", ZSActionType.doRealNameVerify,"暂不支持");

    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.doRealNameVerify, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.doRealNameVerify);
      return;
    }

    IZSOpenListenter listener =
        new IZSOpenListenter() {
          @Override
          public void onSuccess(String msg) {

            mainHandler.post(
                new Runnable() {
                  public void run() {
                    callback.onSuccess();
                  }
                });
            // The dye id is deleted right after posting, on the reporting thread, so it can be
            // gone before the application callback runs.
            DyeUtil.deleteDyeId(ZSActionType.doRealNameVerify);
          }

          @Override
          public void onFailed(final int msg) {
            mainHandler.post(
                new Runnable() {
                  public void run() {
                    callback.onFailed(msg);
                  }
                });
            DyeUtil.deleteDyeId(ZSActionType.doRealNameVerify);
          }
        };
    mChannel.doRealNameVerify(listener);
  }

  public void showFloatView(Activity activity) {
    DyeUtil.createDyeId(ZSActionType.showFloatView);
    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.showFloatView, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.showFloatView);
      return;
    }

    mChannel.showFloatView(activity);
  }

  public void dismissFloatView(Activity activity) {
    DyeUtil.createDyeId(ZSActionType.dismissFloatView);
    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.dismissFloatView, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.dismissFloatView);
      return;
    }

    mChannel.dismissFloatView(activity);
  }

  /**
   * reportData has no result callback, so its dye id is deleted right after the forwarded call
   * returns.
   */
  public void reportData(Activity activity, HashMap<String, Object> params) {
    DyeUtil.createDyeId(ZSActionType.reportData);
    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.reportData, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.reportData);
      return;
    }

    mChannel.reportData(activity, params);
    DyeUtil.deleteDyeId(ZSActionType.reportData);
  }

  public void setAntiAddictGameStart() {
    DyeUtil.createDyeId(ZSActionType.setAntiAddictGameStart);
    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.setAntiAddictGameStart, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.setAntiAddictGameStart);
      return;
    }

    mChannel.setAntiAddictGameStart();
  }

  public void setAntiAddictGameEnd() {
    DyeUtil.createDyeId(ZSActionType.setAntiAddictGameEnd);
    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.setAntiAddictGameEnd, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.setAntiAddictGameEnd);
      return;
    }

    mChannel.setAntiAddictGameEnd();
  }

  public void doQueryPurchasesThird() {
    DyeUtil.createDyeId(ZSActionType.doQueryPurchasesThird);
    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.doQueryPurchasesThird, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.doQueryPurchasesThird);
      return;
    }

    mChannel.doQueryPurchasesThird();
  }

  /**
   * Stored for onTimeLimitNotify and onLoginLimitNotify; passing null makes both of them drop
   * notifications silently.
   */
  public void setAntiAddictionCallBack(IZSAntiAddictionListener antiAddictionListener) {

    m_antiaddictionListener = antiAddictionListener;
  }

  /**
   * Relays a time-limit notice to the application on the main thread; nothing happens if no
   * anti-addiction listener is set.
   */
  public void onTimeLimitNotify(final String ret) {

    if (m_antiaddictionListener != null) {
      mainHandler.post(
          new Runnable() {
            public void run() {

              m_antiaddictionListener.onTimeLimitNotify(ret);
            }
          });
    }
  }

  /**
   * Same relay as onTimeLimitNotify, but for login-limit notices.
   */
  public void onLoginLimitNotify(final String ret) {

    if (m_antiaddictionListener != null) {
      mainHandler.post(
          new Runnable() {
            public void run() {

              m_antiaddictionListener.onLoginLimitNotify(ret);
            }
          });
    }
  }

  /**
   * The setters only store references. The internal listeners read these fields when their
   * runnable runs, so a listener replaced later still receives results that have not yet been
   * delivered.
   */
  public void setLoginCallBack(IZSListener callBackListener) {
    m_loginListener = callBackListener;
  }

  public void setLogoutCallBack(IZSListener callBackLister) {
    m_logoutLister = callBackLister;
  }

  public void setExitCallBack(IZSListener callBackLister) {
    m_exitLister = callBackLister;
  }

  public void setPayCallBack(IZSOpenListenter callBackLister) {
    m_payListener = callBackLister;
  }

  public void setSwitchCallBack(IZSListener callBackLister) {
    m_switchListener = callBackLister;
  }

  /**
   * Exit result listener. Both outcomes are relayed on the main thread, then the doExit dye id is
   * deleted.
   */
  private IZSOpenListenter m_exitCallBackLister =
      new IZSOpenListenter() {

        @Override
        public void onSuccess(String msg) {

          mainHandler.post(
              new Runnable() {

                public void run() {

                  if (m_exitLister != null) {
                    m_exitLister.onSuccess();
                  } else {
                    ZSLog.error(TAG, ZSActionType.doExit, "exit listenter is null");
                  }
                  DyeUtil.deleteDyeId(ZSActionType.doExit);
                }
              });
        }

        @Override
        public void onFailed(final int msg) {
          mainHandler.post(
              new Runnable() {

                public void run() {

                  if (m_exitLister != null) {
                    m_exitLister.onFailed(msg);
                  } else {
                    ZSLog.error(TAG, ZSActionType.doExit, "exit listenter is null");
                  }
                  DyeUtil.deleteDyeId(ZSActionType.doExit);
                }
              });
        }
      };

  /**
   * Logout result listener. On success it first checks whether a named plugin exposes a logout
   * function and calls it with no arguments. It then notifies the application.
   */
  private IZSOpenListenter m_logoutCallBackLister =
      new IZSOpenListenter() {

        @Override
        public void onSuccess(String msg) {

          mainHandler.post(
              new Runnable() {

                public void run() {

                  if (ZSPlugin.getInstance().isSupportPluginFunction("facebook", "logout")) {
                    Object args[] = {};
                    ZSPlugin.getInstance().callFunction("facebook", "logout", args);
                  }
                  if (m_logoutLister != null) {
                    m_logoutLister.onSuccess();
                  } else {
                    ZSLog.error(TAG, ZSActionType.doLogout, "loginout listenter is null");
                  }
                  DyeUtil.deleteDyeId(ZSActionType.doLogout);
                }
              });
        }

        @Override
        public void onFailed(final int msg) {
          mainHandler.post(
              new Runnable() {

                public void run() {

                  if (m_logoutLister != null) {
                    m_logoutLister.onFailed(msg);
                  } else {
                    ZSLog.error(TAG, ZSActionType.doLogout, "loginout listenter is null");
                  }
                  DyeUtil.deleteDyeId(ZSActionType.doLogout);
                }
              });
        }
      };

  /**
   * Pay result listener. The success message string is passed through unchanged to the
   * application's listener.
   */
  private IZSOpenListenter m_payCallBackListener =
      new IZSOpenListenter() {

        @Override
        public void onSuccess(final String msg) {
          mainHandler.post(
              new Runnable() {

                public void run() {
                  if (m_payListener != null) {
                    m_payListener.onSuccess(msg);
                  } else {
                    ZSLog.error(TAG, ZSActionType.doPay, "pay listenter is null");
                  }
                  DyeUtil.deleteDyeId(ZSActionType.doPay);
                }
              });
        }

        @Override
        public void onFailed(final int msg) {
          mainHandler.post(
              new Runnable() {

                public void run() {

                  if (m_payListener != null) {
                    m_payListener.onFailed(msg);
                  } else {
                    ZSLog.error(TAG, ZSActionType.doPay, "pay listenter is null");
                  }
                  DyeUtil.deleteDyeId(ZSActionType.doPay);
                }
              });

          // As with login, the failure code is reported to the channel as a string on the
          // reporting thread.
          if (mChannel != null) {
            mChannel.reportPlatformPay("" + msg);
          }
        }
      };

  /**
   * Switch-account result listener; it has the same relay-then-delete pattern as exit.
   */
  private IZSOpenListenter m_switchCallBackListener =
      new IZSOpenListenter() {

        @Override
        public void onSuccess(String msg) {
          mainHandler.post(
              new Runnable() {

                public void run() {
                  if (m_switchListener != null) {
                    m_switchListener.onSuccess();
                  } else {
                    ZSLog.error(TAG, ZSActionType.doSwitchAccount, "switch listenter is null");
                  }
                  DyeUtil.deleteDyeId(ZSActionType.doSwitchAccount);
                }
              });
        }

        @Override
        public void onFailed(final int msg) {
          mainHandler.post(
              new Runnable() {

                public void run() {

                  if (m_switchListener != null) {
                    m_switchListener.onFailed(msg);
                  } else {
                    ZSLog.error(TAG, ZSActionType.doSwitchAccount, "switch listenter is null");
                  }
                  DyeUtil.deleteDyeId(ZSActionType.doSwitchAccount);
                }
              });
        }
      };

  /**
   * The new dye id becomes the current log id, so log records from this login attempt share it.
   * Failures here go through m_loginCallBackListener, whose posted runnable also deletes the dye
   * id.
   */
  public void doLogin(Bundle bundle) {
    ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.doLogin));

    if (!mInitSuccess) {
      m_loginCallBackListener.onFailed(ZSCodeConstants.ERR_INIT_CHANNEL_FAIL);
      DyeUtil.deleteDyeId(ZSActionType.doLogin);
      return;
    }

    // For this one literally compared channel name, the bundle goes to the channel untouched, even
    // when null, and all type checks are skipped.
    if ("yingyongbao".equals(mChannelName)) {
      mChannel.doLogin(bundle);
      return;
    }

    // A null bundle is an error only for OFFICIAL. For CHANNEL it is forwarded to the channel as
    // is.
    if (bundle == null && mChannelType == OFFICIAL) {
      m_loginCallBackListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
      return;
    }

    if (bundle == null) {
      mChannel.doLogin(bundle);
      return;
    }

    // A bundle without "type" reads -1 and falls to the channel's own login.
    int loginType = bundle.getInt("type", -1);
    ZSLog.info(TAG, "login type: " + loginType);

    switch (loginType) {

      case -1:
        {
          mChannel.doLogin(bundle);
          break;
        }

      // Mobile login needs non-empty mobile, smscode and smskey; password is optional. For
      // example, type 1 with mobile and smscode but no smskey fails with ERR_PARAMETER_ABNORMAL.
      case 1:
        {
          String mobile = bundle.getString("mobile", "");
          String smscode = bundle.getString("smscode", "");
          String smskey = bundle.getString("smskey", "");
          String password = bundle.getString("password", "");
          boolean regist = bundle.getBoolean("regist", false);

          if (TextUtils.isEmpty(mobile)
              || TextUtils.isEmpty(smscode)
              || TextUtils.isEmpty(smskey)) {
            m_loginCallBackListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
            return;
          }

          doLoginMobile(mobile, smscode, smskey, password, regist,ZSActionType.doLogin);
          break;
        }

      // Visitor login takes no bundle fields.
      case 2:
        {
          doLoginVisitor(ZSActionType.doLogin);
          break;
        }

      // Account login requires both account and password, and "regist" picks registration over
      // login.
      case 3:
        {
          String account = bundle.getString("account", "");
          String password = bundle.getString("password", "");
          boolean regist = bundle.getBoolean("regist", false);

          if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            m_loginCallBackListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
            return;
          }

          doLoginAccount(account, password, regist,ZSActionType.doLogin);
          break;
        }
      // Unlike types 5 and 6, an empty openid is not rejected here and is passed on as "".
      case 4:
        {
          String openid = bundle.getString("openid", "");
          doLoginQuick(openid,ZSActionType.doLogin);
          break;
        }
      case 5:
        {
          String openid = bundle.getString("openid", "");
          if (TextUtils.isEmpty(openid)) {
            m_loginCallBackListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
            return;
          }

          doLoginSwitch(openid,ZSActionType.doLogin);
          break;
        }
      case 6:
        {
          String openid = bundle.getString("openid", "");
          if (TextUtils.isEmpty(openid)) {
            m_loginCallBackListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
            return;
          }

          doLoginLocal(openid,ZSActionType.doLogin);
          break;
        }
      case 7:
        {
          doLoginWechat(ZSActionType.doLogin);
          break;
        }
      // Types 7, 8 and 10 read nothing from the bundle; type 9 passes it so permissions can be
      // read.
      case 8:
        {
          doLoginQQ(ZSActionType.doLogin);
          break;
        }

      case 9:
        {
          doLoginFaceBook(bundle,ZSActionType.doLogin);
          break;
        }
      case 10:
        {
          doLoginGoogle(ZSActionType.doLogin);
          break;
        }

      // Any other value, for example 0 or 11, fails with ERR_PARAMETER_ABNORMAL.
      default:
        {
          m_loginCallBackListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
          break;
        }
    }
  }

  private void doLoginFaceBook(Bundle bundle, ZSActionType zsActionType) {
    LOGI("doLoginFaceBook", ZSActionType.doLoginFaceBook);
    // Falls back to "public_profile" when the bundle has no permissions entry.
    String permissions = bundle.getString("permissions", "public_profile");
    ZSController.getInstance()
        .doLoginFaceBook(permissions, m_loginCallBackListener, zsActionType);
  }

  private void doLoginLocal(String openId, ZSActionType zsActionType) {
    LOGI("doLoginLocal", zsActionType);
    ZSController.getInstance().doLoginLocal(openId, m_loginCallBackListener, zsActionType);
  }

  private void doLoginSwitch(String openId, ZSActionType zsActionType) {
    LOGI("doLoginSwitch", ZSActionType.doLogin);
    ZSController.getInstance().doLoginSwitch(openId, m_loginCallBackListener, zsActionType);
  }

  private void doLoginVisitor(ZSActionType zsActionType) {
    LOGI("doLoginVisitor", ZSActionType.doLogin);
    ZSController.getInstance().doLoginVisitor(m_loginCallBackListener, zsActionType);
  }

  private void doLoginQuick(String openId, ZSActionType zsActionType) {
    LOGI("doLoginQuick", ZSActionType.doLogin);
    ZSController.getInstance().doLoginQuick(openId, m_loginCallBackListener, zsActionType);
  }

  /**
   * With regist true the password is sent to the registration call. With regist false it is not
   * used, and login relies on the SMS code and key.
   */
  private void doLoginMobile(
      String mobile, String smscode, String smskey, String password, boolean regist, ZSActionType zsActionType) {
    String msg =
        String.format(
            "login doLoginMobile: %s",
            mobile);
    LOGI(msg,zsActionType);

    if (regist) {
      ZSController.getInstance()
          .doRegiestMobile(mobile, smscode, smskey, password, m_loginCallBackListener, zsActionType);
    } else {
      ZSController.getInstance()
          .doLoginMobile(mobile, smscode, smskey, m_loginCallBackListener, zsActionType);
    }
  }

  private void doLoginAccount(String account, String password, boolean regist, ZSActionType zsActionType) {
    LOGI(String.format("login doLoginAccount: %s", account), zsActionType);

    if (regist) {
      ZSController.getInstance()
          .doRegistAccount(account, password, m_loginCallBackListener,zsActionType);
    } else {
      ZSController.getInstance()
          .doLoginAccount(account, password, m_loginCallBackListener,zsActionType);
    }
  }

  private void doLoginWechat(ZSActionType zsActionType) {

    LOGI("doLoginWechat",zsActionType);
    ZSController.getInstance().doLoginWechat(m_loginCallBackListener, zsActionType);
  }

  private void doLoginQQ(ZSActionType zsActionType) {
    LOGI("doLoginQQ", zsActionType);
    ZSController.getInstance().doLoginQQ(m_loginCallBackListener, zsActionType);
  }

  private void doLoginGoogle(ZSActionType zsActionType) {
    LOGI("doLoginGoogle", zsActionType);
    ZSController.getInstance().doLoginGoogle(m_loginCallBackListener, zsActionType);
  }

  /**
   * Empty or null messages are skipped, so callers need no guard of their own.
   */
  protected void LOGI(String msg, ZSActionType zsActionType) {
    if (TextUtils.isEmpty(msg)) {
      return;
    }
    ZSLog.info(TAG, zsActionType, msg);
  }

  /**
   * An init failure is routed through the internal logout listener, so the application sees it on
   * the main thread like any other result.
   */
  public void doLogout() {
    ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.doLogout));

    if (!mInitSuccess) {
      m_logoutCallBackLister.onFailed(ZSCodeConstants.ERR_INIT_CHANNEL_FAIL);
      DyeUtil.deleteDyeId(ZSActionType.doLogout);
      return;
    }

    mChannel.doLogout();
  }

  /**
   * Follows the same pattern as doLogout, but through the switch listener.
   */
  public void doSwitchAccount() {
    ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.doSwitchAccount));

    if (!mInitSuccess) {
      m_switchCallBackListener.onFailed(ZSCodeConstants.ERR_INIT_CHANNEL_FAIL);
      DyeUtil.deleteDyeId(ZSActionType.doSwitchAccount);
      return;
    }

    mChannel.doSwitchAccount();
  }

  public void doExit() {
    ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.doExit));

    if (!mInitSuccess) {
      m_exitCallBackLister.onFailed(ZSCodeConstants.ERR_INIT_CHANNEL_FAIL);
      DyeUtil.deleteDyeId(ZSActionType.doExit);
      return;
    }

    mChannel.doExit();
  }

  /**
   * Payment has two gates: channel init, then the cached login status. A user who is not logged in
   * gets ERR_UNLOGIN without the channel being called.
   */
  public void doPay(ZSPayInfo payInfo) {
    ZSLog.setCurrentDyeId(DyeUtil.createDyeId(ZSActionType.doPay));

    if (!mInitSuccess) {
      m_payCallBackListener.onFailed(ZSCodeConstants.ERR_INIT_CHANNEL_FAIL);
      DyeUtil.deleteDyeId(ZSActionType.doPay);
      return;
    }
    if (ZSDataCache.getInstance().isLoginStatus() == false) {
      m_payCallBackListener.onFailed(ZSCodeConstants.ERR_UNLOGIN);
      DyeUtil.deleteDyeId(ZSActionType.doPay);
      return;
    }

    mChannel.doPay(payInfo);
  }

  /**
   * Lifecycle forwarders below only log and return when init failed. This one and the next two log
   * without an action type.
   */
  public void onConfigurationChanged(Configuration newConfig) {

    if (!mInitSuccess) {
      ZSLog.error(TAG, "channel init fail...");
      return;
    }

    mChannel.onConfigurationChanged(newConfig);
  }

  public void onCreate(Activity activity) {

    if (!mInitSuccess) {
      ZSLog.error(TAG, "channel init fail...");
      return;
    }

    mChannel.onCreate(activity);
  }

  public void onStart(Activity activity) {

    if (!mInitSuccess) {
      ZSLog.error(TAG, "channel init fail...");
      return;
    }

    mChannel.onStart(activity);
  }

  public void onResume(Activity activity) {

    if (!mInitSuccess) {
      ZSLog.error(TAG, ZSActionType.onResume,"channel init fail...");
      return;
    }

    mChannel.onResume(activity);
  }

  public void onPause(Activity activity) {

    if (!mInitSuccess) {
      ZSLog.error(TAG, ZSActionType.onPause, "channel init fail...");
      return;
    }

    mChannel.onPause(activity);
  }

  public void onStop(Activity activity) {

    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.onStop, "channel init fail...");
      return;
    }

    mChannel.onStop(activity);
  }

  public void onRestart(Activity activity) {

    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.onRestart, "channel init fail...");
      return;
    }

    mChannel.onRestart(activity);
  }

  public void onDestroy(Activity activity) {

    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.onDestroy, "channel init fail...");
      return;
    }

    mChannel.onDestroy(activity);
  }

  public void onNewIntent(Activity activity, Intent intent) {

    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.onNewIntent, "channel init fail...");
      return;
    }

    mChannel.onNewIntent(activity, intent);
  }

  public void onActivityResult(
      Activity activity, int requestCode, int resultCode, Intent intent) {

    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.onActivityResult, "channel init fail...");
      return;
    }

    mChannel.onActivityResult(activity, requestCode, resultCode, intent);
  }

  public void onRequestPermissionsResult(
      Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    if (!mInitSuccess) {
      ZSLog.error(TAG, ZSActionType.onRequestPermissionsResult, "channel init fail...");
      return;
    }

    mChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }

  /**
   * Stops at the first missing key, so later fields keep their previous values (initially "", 0 or
   * null). initApplication then reports that first missing key.
   */
  private void parseData(Application application) {

    mChannelName = ZSProperties.getValue(application, "channelName", ZSActionType.initApplication);

    if (TextUtils.isEmpty(mChannelName)) {
      return;
    }

    String channelType = ZSProperties.getValue(application, "channelType", ZSActionType.initApplication);
    if (TextUtils.isEmpty(channelType)) {
      return;
    }

    // A non-numeric channelType makes Integer.valueOf throw NumberFormatException. That exception
    // leaves initApplication, because parseData runs before its try block.
    mChannelType = Integer.valueOf(channelType);

    mChannelPath = ZSProperties.getValue(application, "channelPath", ZSActionType.initApplication);
    if (TextUtils.isEmpty(mChannelPath)) {
      return;
    }

    mChannelData = ZSProperties.getValue(application, "channelData", ZSActionType.initApplication);
    if (TextUtils.isEmpty(mChannelData)) {
      return;
    }

    // On a JSON parse failure the exception is only printed. mChannelDataJson keeps its previous
    // value, which is null on the first call.
    try {
      mChannelDataJson = new JSONObject(mChannelData);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getVersion() {
    DyeUtil.createDyeId(ZSActionType.getVersion);

    if (!mInitSuccess) {
      ZSLog.error(TAG,  ZSActionType.getVersion, "channel init fail...");
      DyeUtil.deleteDyeId(ZSActionType.getVersion);
      // "1.0" is returned whenever the channel is not initialised.
      return "1.0";
    }

    return mChannel.getVersion();
  }
}
