/*
 * Wraps the Facebook SDK's login, Graph "me" request and share dialogs (link, photos, video) in a
 * plugin whose callable methods are registered by name in functionMap and reached through
 * callFunction. Calls must come in order: initApplication reads the appId, then initActivity
 * creates one CallbackManager, registers the login and share callbacks on it and sets
 * mInitSuccess. Login and share results arrive only after onActivityResult forwards the activity
 * result to that manager. The login and share listeners are kept in fields, so each new request
 * replaces the previous caller's listener. The access token is cached in mFBToken and persisted
 * under a fixed key.
 */
package com.solratec.plugin.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.plugin.BasePlugModel;
import com.solratec.util.ZSCoreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PluginModelFacebook extends BasePlugModel {
	/**
	 * Shared by the login callback and the share dialog callback; it stays null until initActivity
	 * runs with a non-empty appId.
	 */
	private CallbackManager callbackManager;
	private ShareDialog mShareDialog;
	/**
	 * Most entry points check this flag, and onActivityResult checks it before forwarding.
	 */
	private boolean mInitSuccess = false;
	private String mAppId;
	/**
	 * Holds the last known token, or "" if there is none; it is restored from saved params in
	 * initActivity and replaced after each successful login.
	 */
	private String mFBToken = "";
	private final String mFBTokenSaveKey = "facebook_token";
	/**
	 * Holds only the most recent login listener; the single registered login callback reports to
	 * whatever this holds at that moment.
	 */
	private IZSOpenListenter mLoginCallBack;
	/**
	 * Each share, shareImage or shareVideo call overwrites this before any checks, so even its
	 * early failures go through the new listener.
	 */
	private IZSListener mShareCallBack;

	public PluginModelFacebook(String modelType) {
		super(modelType);
	}

	/**
	 * Each entry pairs a public method name with its parameter types. The boolean setters use
	 * Boolean.TYPE, the primitive class, because they take boolean rather than Boolean.
	 */
	@Override
	protected void setFunctionMap() {
		// 暴露方法给游戏逻辑层调用
		functionMap.put("login", new Class[] { String.class, IZSOpenListenter.class });
		functionMap.put("getToken", new Class[] {});
		functionMap.put("share", new Class[] { String.class, IZSListener.class });
		functionMap.put("shareVideo", new Class[] { String.class, IZSListener.class });
		functionMap.put("requestFBInfo", new Class[] { String.class, IZSOpenListenter.class });
		functionMap.put("setAdvertiserIDCollectionEnabled", new Class[] { Boolean.TYPE });
		functionMap.put("setAutoLogAppEventsEnabled", new Class[] { Boolean.TYPE });
		functionMap.put("shareImage", new Class[] { List.class, IZSListener.class });
		functionMap.put("logout", new Class[] {});
	}

	@Override
	protected void parseData(JSONObject dataJson) {
		// optString yields "" for a missing key, which initActivity treats as not configured and
		// stops early.
		mAppId = dataJson.optString("appId");
		logi("data config appid : " + mAppId);
	}

	@Override
	public void initActivity(Activity act) {
		mActivity = act;
		// The flag is reset before the appId check, so a repeated call with no appId leaves the
		// plugin disabled rather than keeping an earlier success.
		mInitSuccess = false;
		if (TextUtils.isEmpty(mAppId)) {
			return;
		}
		// Restoring the saved token lets getToken answer before any login happens in this session.
		mFBToken = ZSCoreUtil.getParam(mFBTokenSaveKey, "");
		callbackManager = CallbackManager.Factory.create();
		// These callbacks fire only when onActivityResult passes the login activity's result into
		// callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				String FBToken = loginResult.getAccessToken().getToken();
				// 用户的唯一标识
				logi("login facebook succ  userid:" + loginResult.getAccessToken().getUserId());
				logi("login facebook succ");
				mFBToken = FBToken;
				ZSCoreUtil.saveParam(mFBTokenSaveKey, mFBToken);
				if (mLoginCallBack != null) {
					mLoginCallBack.onSuccess(FBToken);
				}

			}

			@Override
			public void onCancel() {
				logi("login cancle");
				if (mLoginCallBack != null) {
					// Cancel and error report different codes (2050203 and 2050202), so the caller
					// can tell a user cancel from an SDK failure.
					mLoginCallBack.onFailed(2050203);
				}
			}

			@Override
			public void onError(FacebookException error) {
				loge("exception: " + error.toString());
				if (mLoginCallBack != null) {
					mLoginCallBack.onFailed(2050202);
				}
			}
		});

		// The dialog is bound to this activity and reused by every share method.
		mShareDialog = new ShareDialog(act);
		mShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				// 分享成功
				logi("分享成功 ");
				if (mShareCallBack != null) {
					mShareCallBack.onSuccess();
				}
			}

			@Override
			public void onCancel() {
				// 分享取消
				logi("分享取消  ");
				if (mShareCallBack != null) {
					mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_CANCLE);
				}
			}

			@Override
			public void onError(FacebookException error) {
				// 分享失败
				logi("分享失败  " + error.toString());
				if (mShareCallBack != null) {
					mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_FAIL);
				}
			}
		});

		// Set only after both registrations, so a thrown exception above leaves the plugin marked
		// uninitialized.
		mInitSuccess = true;
		logi("initActivity  facebook init succ" + FacebookSdk.getSdkVersion());
	}

	/**
	 * Beyond the init check, this only logs and sends no event.
	 */
	public void logEvent() {
		if (!mInitSuccess) {
			logi("logEvent  facebook init fail");
			return;
		}
		logi("start logEvent ");
	}

	public void setAdvertiserIDCollectionEnabled(boolean status) {
		if (!mInitSuccess) {
			logi("setAdvertiserIDCollectionEnabled  facebook init fail");
			return;
		}
		logi("start setAdvertiserIDCollectionEnabled status: " + status);
		// The SDK setting is global, and the call is skipped entirely when init failed.
		FacebookSdk.setAdvertiserIDCollectionEnabled(status);
	}

	public void setAutoLogAppEventsEnabled(boolean status) {
		if (!mInitSuccess) {
			logi("setAutoLogAppEventsEnabled  facebook init fail");
			return;
		}
		logi("start setAutoLogAppEventsEnabled status: " + status);
		FacebookSdk.setAutoLogAppEventsEnabled(status);
	}


	/**
	 * This checks the SDK's current token, not mFBToken, and skips logOut when no valid session
	 * exists; the init flag is not checked.
	 */
	public void logout() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean isFBLoggedIn = (accessToken != null && !accessToken.isExpired());
		logi("isFBLoggedIn:" + isFBLoggedIn);
		if (isFBLoggedIn) {
			LoginManager.getInstance().logOut();
		}
	}

	/**
	 * A non-expired current token short-circuits to success without checking mInitSuccess or
	 * showing any UI. Otherwise the read permissions come from a comma-separated string.
	 */
	public void login(String permsString, IZSOpenListenter listner) {
		mLoginCallBack = listner;
		List<String> permissions = new ArrayList<String>();
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean isFBLoggedIn = (accessToken != null && !accessToken.isExpired());
		logi("isFBLoggedIn:" + isFBLoggedIn);
		if (isFBLoggedIn) {
			if (mLoginCallBack != null) {
				mFBToken = accessToken.getToken();
				logi("login facebook succ");
				mLoginCallBack.onSuccess(mFBToken);
			}
			return;
		}
		if (TextUtils.isEmpty(permsString)) {
			// An empty or null string falls back to public_profile alone.
			permissions = Arrays.asList("public_profile");
		} else {
			String[] sourceStrArray = permsString.split(",");
			// For example, "," splits to a zero-length array because Java drops trailing empty
			// strings, so it also falls back to public_profile. "public_profile,email" gives two
			// permissions.
			if (sourceStrArray.length == 0) {
				permissions = Arrays.asList("public_profile");
			} else {
				permissions = Arrays.asList(sourceStrArray);
			}
		}
		if (mInitSuccess) {
			logi("start login facebook");
			// The result arrives asynchronously through the callback registered in initActivity.
			LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
		} else {
			mLoginCallBack.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
		}
	}

	/**
	 * args is passed as the Graph "fields" parameter, for example "id,name". The request needs a
	 * valid current token but not mInitSuccess.
	 */
	public void requestFBInfo(String args, final IZSOpenListenter callback) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		final boolean isFBLoggedIn = (accessToken != null && !accessToken.isExpired());
		if (!isFBLoggedIn) {
			// Not logged in reports 2050200 at once without any network call.
			callback.onFailed(2050200);
			return;
		}
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						FacebookRequestError error = response.getError();
						// A request error is only logged. The outcome below depends only on
						// whether a JSON object came back.
						if (error != null) {
							logi("requestFBInfo errcode:" + error.getErrorCode());
							logi("requestFBInfo getErrorMessage:" + error.getErrorMessage());
						}
						String info = "";
						if (object != null) {
							info = object.toString();
						}
						logi("requestFBInfo result  info: " + info);
						// A null result object gives an empty string, which reports 2050201.
						if (!TextUtils.isEmpty(info)) {
							callback.onSuccess(info);
						} else {
							callback.onFailed(2050201);
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", args);
		request.setParameters(parameters);
		request.executeAsync();
	}

	// 分享链接的交互方法
	public void share(final String url, final IZSListener callback) {
		logi("start share facebook " + url);
		mShareCallBack = callback;
		if (!mInitSuccess) {
			callback.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
			return;
		}
		if (TextUtils.isEmpty(url)) {
			loge("facebook canshow ShareLinkContent false");
			mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_FAIL);
			return;
		}
		if (!ShareDialog.canShow(ShareLinkContent.class)) {
			loge("facebook canshow ShareLinkContent false");
			mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_FAIL);
			return;
		}

		logi("start share facebook");
		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
		mShareDialog.show(content);
	}

	/**
	 * Every path is decoded into a Bitmap in memory before the dialog opens. One empty or
	 * undecodable path fails the whole share, so nothing is shared partially.
	 */
	public void shareImage(List<String> imagePaths, IZSListener callback) {
		mShareCallBack = callback;
		if (!mInitSuccess) {
			callback.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
			return;
		}
		if (imagePaths == null || imagePaths.size() == 0) {
			loge("share imagePaths is empty");
			mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_FAIL);
			return;
		}
		if (!ShareDialog.canShow(SharePhotoContent.class)) {
			loge("facebook canshow SharePhotoContent false");
			mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_FAIL);
			return;
		}
		List<SharePhoto> photos = new ArrayList<SharePhoto>();
		for (String imagepath : imagePaths) {
			if (TextUtils.isEmpty(imagepath)) {
				loge("facebook imagepath  is empty");
				mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_FAIL);
				return;
			}
			Bitmap img = BitmapFactory.decodeFile(imagepath);
			if (img == null) {
				loge("facebook imagepath  is not exesit");
				mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_FAIL);
				return;
			}
			SharePhoto photo = new SharePhoto.Builder().setBitmap(img).build();
			photos.add(photo);
		}

		logi("start share facebook");
		// All decoded photos go into a single post.
		SharePhotoContent content = (new SharePhotoContent.Builder()).addPhotos(photos).build();
		mShareDialog.show(content);
	}

	// 分享视频的交互方法
	public void shareVideo(String videoPath, IZSListener callback) {
		mShareCallBack = callback;
		if (!mInitSuccess) {
			callback.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
			return;
		}
		if (TextUtils.isEmpty(videoPath)) {
			loge("share videoPath is empty");
			mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_FAIL);
			return;
		}
		if (!ShareDialog.canShow(ShareVideoContent.class)) {
			loge("facebook canshow ShareVideoContent false");
			mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_FAIL);
			return;
		}
		File videoFile = new File(videoPath);
		if (!videoFile.exists()) {
			loge("videoPath file is not  exists");
			mShareCallBack.onFailed(ZSCodeConstants.ERR_SHARE_FAIL);
			return;
		}
		Uri videoFileUri = Uri.fromFile(videoFile);

		ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoFileUri).build();

		ShareVideoContent content = (new ShareVideoContent.Builder()).setVideo(video).build();
		logi("start share facebook");
		mShareDialog.show(content);
	}

	@Override
	public void initApplication(Application application, JSONObject dataJSON) {
		parseData(dataJSON);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Forwarding only after a successful init avoids calling a null or unregistered manager.
		if (mInitSuccess && this.callbackManager != null) {
			this.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Object callFunction(String keyString, Object... param) {
		return callFunctionEX(keyString, param);
	}

	/**
	 * Returns the cached token, which can be "" and is not checked for expiry here.
	 */
	public String getToken() {
		return mFBToken;
	}
}
