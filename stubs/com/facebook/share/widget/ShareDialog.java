/*
 * Stand-in for the Facebook SDK's share dialog: it starts the activity ACTION_SHARE for result with
 * the number of photos; RESULT_OK with EXTRA_POST_ID is a success, anything else a cancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xfac5;
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";
    public static final String EXTRA_PHOTO_COUNT = "photo_count";
    public static final String EXTRA_POST_ID = "post_id";

    public enum Mode {
        AUTOMATIC
    }

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_POST_ID)) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * The mode is ignored and only the photo count is sent; the SDK's dialog uses the mode to
     * choose how to share.
     */
    public void show(SharePhotoContent content, Mode mode) {
        Intent share = new Intent(ACTION_SHARE).putExtra(EXTRA_PHOTO_COUNT, content.getPhotos().size());
        mActivity.startActivityForResult(share, REQUEST_CODE);
    }
}
