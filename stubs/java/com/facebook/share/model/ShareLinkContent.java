// Stand-in for the Facebook SDK's ShareLinkContent: a link to share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK, describe() and this class exist only here.
 */
public class ShareLinkContent extends ShareContent {
    private Uri mUrl;

    @Override
    public String describe() {
        return "link " + mUrl;
    }

    public static class Builder {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentUrl(Uri url) {
            mContent.mUrl = url;
            return this;
        }

        /**
         * Returns one shared instance; the SDK builds a new one.
         */
        public ShareLinkContent build() {
            return mContent;
        }
    }
}
