// Stand-in for the Facebook SDK's ShareDialog. show() starts the share dialog for a result (the
// intent describes the content); the dialog (the host or a test) answers with RESULT_OK (shared),
// RESULT_CANCELED (cancelled) or another code (error).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    static final int REQUEST_CODE = 0xFB02;
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("share failed: " + resultCode));
            }
        });
    }

    /**
     * This stub always returns true, unlike the Facebook SDK, which checks whether the content
     * type can be shown on the device.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void show(ShareContent content) {
        mActivity.startActivityForResult(new Intent("com.facebook.SHARE").putExtra("content", content.describe()), REQUEST_CODE);
    }
}
