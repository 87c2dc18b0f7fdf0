// Stand-in for the Facebook SDK's ShareVideo: a local video file to share.
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo {
    Uri localUrl;

    public static class Builder {
        private final ShareVideo mVideo = new ShareVideo();

        public Builder setLocalUrl(Uri url) {
            mVideo.localUrl = url;
            return this;
        }

        public ShareVideo build() {
            return mVideo;
        }
    }
}
