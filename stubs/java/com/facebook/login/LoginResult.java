// Stand-in for the Facebook SDK's LoginResult: the session a login gave.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mToken;

    LoginResult(AccessToken token) {
        mToken = token;
    }

    public AccessToken getAccessToken() {
        return mToken;
    }
}
