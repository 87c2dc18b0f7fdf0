/*
 * Keeps the promotion id, sub channel and apk-promotion flag in static fields backed by
 * ContextUtils storage, and triggers the install report sent by InstallSender. loadPromotionInfo
 * needs the controller's context and does nothing once the install is marked sent; otherwise it
 * reads a JSON config from an asset or an absolute path. Its setApkPromotion(true) call starts
 * sendInstall before the id and channel from the same file are stored. sendInstall shares one
 * sender, guarded by the class lock: a 200 response marks the install sent and clears the record
 * flags, and a network listener restarts an idle sender when connectivity returns.
 */
package com.calsario.promotion;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.analysis.basicdata.HttpListener;
import com.zaltavik.analysis.connectivity.ConnectionListener;
import com.zaltavik.analysis.connectivity.NetworkStateMonitor;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.prefs.ContextUtils;
import com.zaltavik.sdk.ALYAnalysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONObject;

public class PromotionManager {
    /**
     * Caches; an empty value makes its getter read storage again.
     */
    private static String mPromotionId;
    private static String mPromotionChannel;
    private static String mCachedInstallSource;
    /**
     * Shared by sendInstall, the HTTP listener and connectionListener; set to null after any
     * successful callback.
     */
    private static InstallSender installSender;

    /**
     * 设置渠道号
     * @param id
     *            渠道号
     */
    private static void setPromotionId(String id) {
        mPromotionId = id;
        ContextUtils.putString(ParamKeys.PROMOTION_ID_KEY, mPromotionId);
    }

    /**
     * 获取渠道号
     * 
     * @return 渠道号
     */
    static public String getPromotionId() {
        if (!TextUtils.isEmpty(mPromotionId)) {
            return mPromotionId;
        }

        mPromotionId = ContextUtils.getString(ParamKeys.PROMOTION_ID_KEY);
        return mPromotionId;
    }
    
    
    public static String getPromotionChannel()
    {
    	if (!TextUtils.isEmpty(mPromotionChannel))
		{
			return mPromotionChannel;
		}
		
		mPromotionChannel = ContextUtils.getString(ParamKeys.PROMOTION_CHANNEL_KEY);
		return mPromotionChannel;
    }
    
    private static void setPromotionChannel(String channel)
    {
    	mPromotionChannel = channel;
        ContextUtils.putString(ParamKeys.PROMOTION_CHANNEL_KEY,  mPromotionChannel);
    }

    //pid+channel for stat event
    private static String getPidChannel()
	{
		// Returned when nothing is stored or decoding fails; the stored value is the encoded
		// "pid,cid,subchannel" string written by InstallSender.
		String pid_c = "unknow";
		try
		{
			String pc = ContextUtils.getString(ParamKeys.PID_CHANNEL_KEY);
			if (!TextUtils.isEmpty(pc))
			{
				pid_c =	URLDecoder.decode(pc);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pid_c ;
	}

    /**
     * 判断UTM_SOURCE是否未设置
     */
    static boolean isUtmSourceNotSet(String utmSource) {
        // Matches the stored constant or "(not set)" written with a space or "+"; a null argument
        // throws.
        return utmSource.equals(ParamKeys.UTM_SOURCE_NOT_SET) ||  utmSource.equals("(not+set)") || utmSource.equals("(not set)");
    }

    /**
     * 判断UTM_MEDIUM是否未设置
     */
    static boolean isUtmMediumNotSet(String utmMedium) {
        return utmMedium.equals(ParamKeys.UTM_MEDIUM_NOT_SET) ||  utmMedium.equals("(not+set)" )||  utmMedium.equals("(not set)");
    }
    
    private static boolean mApkPromotion = false;
    
    public static boolean isApkPromotion() {
  	  
  	  // Storage is re-read on every call and overwrites the field; only "1" yields true, and a
  	  // missing or empty value yields false.
  	  String local = ContextUtils.getString(ParamKeys.APK_PROMOTION_FLAG);
  	  if(local != null && !local.isEmpty())
  	  {
  		  mApkPromotion = local.equals("1");
  	  }
  	  else
  	  {
  		  mApkPromotion = false;
  	  }
  	  return mApkPromotion;
    }
    
    private static void setApkPromotion(boolean flag)
    {
	    // On a switch from promoted to not promoted, logs "D1" with the promotion id and the cid
	    // field. Example: stored "x,c," splits to ["x","c"], giving "id_c"; "x,," splits to ["x"],
	    // so the channel stays "".
	    if(isApkPromotion() && !flag)
	    {
	  	  String channel = "";
			
  		  String[] pid_c = getPidChannel().split(",");
  		  if(pid_c.length >= 2)
  		  {
  			  channel = pid_c[1];
  		  }
  		  
  		  ALYAnalysis.log("D1", getPromotionId() + "_" + channel);
	    }
  	  
  	  mApkPromotion = flag;
	  ContextUtils.putString(ParamKeys.APK_PROMOTION_FLAG, flag ? "1" : "0");
	  
	  // Turning the flag on always tries to send the install report.
	  if(mApkPromotion)
	  {
		  sendInstall();
	  }
    }
    
    public static void setOptOut(int optOutEnabled) {
    	
        ContextUtils.putInt(ParamKeys.OPT_OUT_KEY, optOutEnabled);
    }
    
    public static int getOptOut(Context context)
    {
    	return ContextUtils.getInt(ParamKeys.OPT_OUT_KEY);
    }
    
    public static String getCachedInstallSource() {
        if (!TextUtils.isEmpty(mCachedInstallSource)) {
            return mCachedInstallSource;
        }

        mCachedInstallSource = ContextUtils.getString(ParamKeys.INSTALL_SOURCE_KEY);
        return mCachedInstallSource;
    }
    
    public static void sendInstall()
    {
    	// 是否发送过
        String isSended = ContextUtils.getString(ParamKeys.INSTALL_SENT_KEY);
        boolean installSent = false;

        if (isSended != null && isSended.equals("1")) {
            installSent = true;
        }

        if (ALYSDKConstant.sDebugLog)
		{
			LogUtil.debug("====> will sendInstall,isSend: " + installSent);
		}
        
        // A user id is required, since InstallSender returns null params without one.
        if (!installSent
                && !TextUtils.isEmpty(AnalysisController.getInstance().getSdkConfig().userId)) {
            // An idle existing sender is reused, a running one is left alone, and a missing one is
            // created with a double-checked lock.
            if (installSender == null || (installSender != null && !installSender.isRunning())) {
            	if(installSender == null)
            	{
            		synchronized (PromotionManager.class) {
	                    if (installSender == null)
	                    	installSender = new InstallSender() ;
	                }
            	}

            	// Each call replaces the listener on the shared sender.
            	installSender.setListener(new HttpListener() {
                    @Override
                    public void onSuccess(String response, int statusCode) {
                        try {
                            if (ALYSDKConstant.sDebugLog) {
                                LogUtil.debug("===> Reffer GetterTask result: " + response);
                            }
                            synchronized (PromotionManager.class) {
                                // Clearing the sender makes connectionListener skip it and lets
                                // the next sendInstall build a new one.
                                installSender = null;
                            }
                            // Only status 200 records the send; other codes leave the flags, so a
                            // later sendInstall tries again.
                            if (statusCode == 200) {
                                
                                ContextUtils.putString(ParamKeys.KEY_INSTALL_RECORD, "0");
                                ContextUtils.putString(ParamKeys.NEED_REPORT_KEY, "0");
                                ContextUtils.putString(ParamKeys.INSTALL_SENT_KEY, "1");
                                NetworkStateMonitor.getInstance().removeListener(connectionListener);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }

                    // Failures change no state, so the sender stays set and connectionListener can
                    // restart it.
                    @Override
                    public void onFailure(String response, int statusCode) {

                    }
                });

                // The listener is registered even when sending is not allowed now, so reconnecting
                // can start the sender without checking canSend.
                if (AnalysisController.getInstance().canSend())
                	installSender.start();
                
                NetworkStateMonitor.getInstance().addListener(connectionListener);
            }
        }
    }
    
    private static ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void onConnectionChanged(boolean isConnected, boolean isWifi) {

            // Restarts only an idle, still-present sender, and only while a user id exists.
            if (isConnected && installSender != null && !installSender.isRunning() && !TextUtils.isEmpty(AnalysisController.getInstance().getSdkConfig().userId)) {

                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("===> Reffer GetterTask will restart after network ok.");
                }
                installSender.start();
            }
        }
    };
    
    public static void loadPromotionInfo() {

        if (AnalysisController.getInstance().getContext() == null) {
            return;
        }

        // Once the install is marked sent, the config file is never read again.
        String isSended = ContextUtils.getString(ParamKeys.INSTALL_SENT_KEY);
        boolean installSent = false;
        if (isSended != null && isSended.equals("1")) {
            installSent = true;
        }
        if(installSent)
        {
        	return ;
        }
        
        String content = readConfigFile(ParamKeys.CONFIG_FILE_NAME, AnalysisController.getInstance().getContext().getResources());
        if (TextUtils.isEmpty(content)) {
            return ;
        }
        
        try
		{
			JSONObject allInfo = new JSONObject(content);
			// The promotion info is a JSON string nested inside the file and is parsed a second
			// time.
			String pinfo = allInfo.optString(ParamKeys.PINFO_KEY);
			
			if (!TextUtils.isEmpty(pinfo))
			{
				JSONObject jobj = new JSONObject(pinfo);
				// A missing key gives false, which still calls setApkPromotion and may log the
				// switch-off event.
				boolean isPromotion = jobj.optBoolean(ParamKeys.IS_PROMOTION_KEY);
				PromotionManager.setApkPromotion(isPromotion);
				
				
				String ptId = jobj.optString(ParamKeys.PROMOTION_KEY);
				if (!TextUtils.isEmpty(ptId))
				{
					PromotionManager.setPromotionId(ptId);
				}
				
				String channel = jobj.optString(ParamKeys.PROMOTION_SUB_CHANNEL_KEY);
				if (!TextUtils.isEmpty(channel))
				{
					PromotionManager.setPromotionChannel(channel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    

    private static String readConfigFile(String fname, Resources r) {
        try {
            InputStream is = null;
            // Absolute paths and paths under external storage are read from disk; any other name
            // is opened as an asset.
            boolean fromfile = fname.startsWith("/") || fname.startsWith("\\")
                    || fname.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (fromfile) {
                is = new FileInputStream(new File(fname));
            } else {
                is = r.getAssets().open(fname);
            }
            // Any exception while opening, including a missing file, ends in the log line and a
            // null return.
            return readStreamToString(is);

        } catch (Exception ex) {
            Log.i("===>", "Configuration file does not exist.");
        }

        return null;

    }

    private static String readStreamToString(InputStream in) {
        ByteArrayOutputStream baos = null;
        String result = null;
        try {
            baos = new ByteArrayOutputStream();
            int i;
            // Reads one byte at a time, decodes as UTF-8 and turns CRLF into LF; if reading fails
            // the result stays null.
            while ((i = in.read()) != -1) {
                baos.write(i);
            }

            byte[] buff = baos.toByteArray();
            result = new String(buff, "UTF-8");
            result = result.replaceAll("\\r\\n", "\n");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The stream is closed here, so callers must not reuse it.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
