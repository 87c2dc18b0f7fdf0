// Stand-in for the Facebook SDK's AccessToken: the session the stand-in login gives out (user id,
// name, permissions, 60 days of validity). The token text is Base64url JSON of user_id, name, scopes.
package com.facebook;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    final String name;
    private final long mExpires;

    /**
     * The Facebook SDK's constructor is given the token string, application id and dates; this one
     * takes only user id, name and permissions.
     */
    public AccessToken(String userId, String name, List<String> permissions) throws JSONException {
        mUserId = userId;
        this.name = name;
        mExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
        String json = new JSONObject().put("user_id", userId).put("name", name)
                .put("scopes", new JSONArray(permissions)).toString();
        mToken = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpires;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
