// Stand-in for Google Sign-In: builds the client and reads the account picker's answer. The account
// id is derived from the chosen account name; the ID token is an unsigned JWT ("alg":"none") whose
// payload holds aud (the server client id), sub (the id) and, when asked for, email.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The activity is ignored in this stub, while the real SDK ties the sign-in client to it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (TextUtils.isEmpty(name) || !GoogleSignInClient.ACTION.equals(data.getAction())) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        String id = Long.toString(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
        String clientId = data.getStringExtra(GoogleSignInClient.EXTRA_CLIENT_ID);
        String token = null;
        if (!TextUtils.isEmpty(clientId)) {
            try {
                JSONObject payload = new JSONObject().put("aud", clientId).put("sub", id);
                if (data.getBooleanExtra(GoogleSignInClient.EXTRA_EMAIL, false)) {
                    payload.put("email", name);
                }
                token = encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".";
            } catch (JSONException e) {
                return new Task<>(null, new ApiException(8, e.getMessage()));
            }
        }
        return new Task<>(new GoogleSignInAccount(id, token), null);
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
