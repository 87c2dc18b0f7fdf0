/*
 * Wraps Google Sign-In as a plugin model. Application setup reads the client ID from config, and
 * attaching the activity builds a sign-in client from it. login then starts the sign-in screen and
 * hands the ID token to the caller's listener when onActivityResult routes the result back.
 * initApplication must run before initActivity, because the client is built only when the client
 * ID is non-empty; without it, login fails at once. The last token obtained is kept for getToken.
 */
package com.solratec.plugin.google.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.plugin.BasePlugModel;
import com.solratec.zslog.ZSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginModelGoogleLogin extends BasePlugModel {

    /**
     * Stays empty until parseData runs; a missing "clientId" key also gives an empty string from
     * optString, which leaves the sign-in client null.
     */
    private String mGameClientId = "";

    /**
     * Holds the listener of the most recent login call, so a second login before a result arrives
     * replaces the first listener.
     */
    private IZSOpenListenter mLoginCallBack;
    private GoogleSignInClient mGoogleSignInClient;
    private String mToken = "";

    public PluginModelGoogleLogin(String modelType) {
        super(modelType);
    }

    @Override
    protected void setFunctionMap() {
        // Each entry pairs an exposed method name with its parameter types; getToken takes none.
        functionMap.put("login", new Class[]{IZSOpenListenter.class});
        functionMap.put("getToken", new Class[]{});
    }

    @Override
    protected void parseData(JSONObject data) {
        mGameClientId = data.optString("clientId");
        logi("data config mGameClientId : " + mGameClientId);
    }

    @Override
    public void initActivity(Activity activity) {
        this.mActivity = activity;

        // With no client ID, no client is built, so later login calls fail with
        // ERR_PLUGIN_INIT_FAIL and onActivityResult ignores every result.
        if (TextUtils.isEmpty(mGameClientId)) {
            return;
        }

        // Requesting an ID token for the configured client ID is what lets handleSignInResult pass
        // a token back to the caller.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(this.mGameClientId)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    @Override
    public void initApplication(Application app, JSONObject jsonData) {
        parseData(jsonData);
    }

    public void login(final IZSOpenListenter callback) {

        if (mGoogleSignInClient == null) {
            callback.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
            return;
        }

        mLoginCallBack = callback;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The request code 10908 must match the check in onActivityResult, which routes the result
        // back here.
        this.mActivity.startActivityForResult(signInIntent, 10908);
    }

    /**
     * Puts the ID token and a fixed identification value into a JSON object; on a JSONException
     * the partly filled object is still returned.
     */
    private JSONObject getPayload(GoogleSignInAccount acct) {
        JSONObject payload = new JSONObject();
        try {

            payload.put("googleplay_idtoken", acct.getIdToken());
            payload.put("identification", "googleplay");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        Log.w(TAG, "signInResult: code=");
        try {
            // getResult throws ApiException when sign-in failed, which splits success from failure
            // here; the token is cached before the listener is told.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            ZSLog.error(TAG, account.getId() + "-");
            mToken = account.getIdToken();
            mLoginCallBack.onSuccess(account.getIdToken());
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.w(TAG, "signInResult:failed getStatusCode=" + e.getMessage());
            // The status code is only logged; the caller sees ERR_AUTHORIZATION_FAILED for any
            // ApiException.
            mLoginCallBack.onFailed(ZSCodeConstants.ERR_AUTHORIZATION_FAILED);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (mGoogleSignInClient == null) {
            return;
        }
        if (requestCode == 10908) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public Object callFunction(String funcName, Object... infos) {
        return callFunctionEX(funcName, infos);
    }

    /**
     * Returns an empty string until a sign-in succeeds, then the latest ID token.
     */
    public String getToken() {
        return mToken;
    }
}
