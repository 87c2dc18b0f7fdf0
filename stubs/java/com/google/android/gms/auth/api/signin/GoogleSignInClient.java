// Stand-in for Google Sign-In's client: gives the intent of the account picker, which carries the
// options. The picker (the host or a test) answers by returning it with the chosen account under
// AccountManager.KEY_ACCOUNT_NAME.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_CLIENT_ID = "serverClientId";
    static final String EXTRA_EMAIL = "requestEmail";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION).putExtra(EXTRA_CLIENT_ID, mOptions.serverClientId)
                .putExtra(EXTRA_EMAIL, mOptions.requestEmail);
    }
}
