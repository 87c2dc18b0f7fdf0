// Stand-in for the Facebook SDK's LoginManager. A login starts the login dialog for a result (the
// intent carries the permissions); the dialog (the host or a test) answers by returning the intent
// with RESULT_OK and the user's name under AccountManager.KEY_ACCOUNT_NAME, or RESULT_CANCELED.
// The user id is derived from the name. The session becomes the current AccessToken.
package com.facebook.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(name)) {
                callback.onError(new FacebookException("login failed: " + resultCode));
            } else {
                try {
                    String id = Long.toString(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8))
                            .getMostSignificantBits() & Long.MAX_VALUE);
                    ArrayList<String> permissions = data.getStringArrayListExtra("permissions");
                    AccessToken token = new AccessToken(id, name, permissions == null ? new ArrayList<>() : permissions);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } catch (Exception e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
            }
        });
    }

    public void logOut() {
        // Only the access token is cleared; the Facebook SDK's logOut also clears the current
        // profile and authentication token.
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
