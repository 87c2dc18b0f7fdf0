// Stand-in for Google Sign-In options: whether the e-mail and an ID token (for a server client id) are asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private boolean mEmail;
        private String mClientId;

        public Builder(GoogleSignInOptions options) {
            mEmail = options.requestEmail;
            mClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            mEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            // Accepts any value, even null or a second different id, which the SDK rejects.
            mClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mEmail, mClientId);
        }
    }
}
