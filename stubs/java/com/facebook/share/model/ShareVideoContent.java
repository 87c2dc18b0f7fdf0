// Stand-in for the Facebook SDK's ShareVideoContent: a video to share.
package com.facebook.share.model;

public class ShareVideoContent extends ShareContent {
    private ShareVideo mVideo;

    @Override
    public String describe() {
        return "video " + mVideo.localUrl;
    }

    public static class Builder {
        private final ShareVideoContent mContent = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) {
            mContent.mVideo = video;
            return this;
        }

        /**
         * Returns one shared instance; the SDK builds a new one.
         */
        public ShareVideoContent build() {
            return mContent;
        }
    }
}
