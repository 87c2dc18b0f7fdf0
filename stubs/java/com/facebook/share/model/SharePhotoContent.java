// Stand-in for the Facebook SDK's SharePhotoContent: pictures to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> mPhotos = new ArrayList<>();

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder("photos");
        for (SharePhoto photo : mPhotos) {
            sb.append(' ').append(photo.bitmap.getWidth()).append('x').append(photo.bitmap.getHeight());
        }
        return sb.toString();
    }

    public static class Builder {
        private final SharePhotoContent mContent = new SharePhotoContent();

        public Builder addPhotos(List<SharePhoto> photos) {
            mContent.mPhotos.addAll(photos);
            return this;
        }

        /**
         * Returns one shared instance that later addPhotos calls still change; the SDK builds
         * anew.
         */
        public SharePhotoContent build() {
            return mContent;
        }
    }
}
