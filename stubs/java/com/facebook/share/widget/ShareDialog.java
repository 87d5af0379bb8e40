// Stand-in for the Facebook SDK's ShareDialog (the real SDK is not available here).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

/**
 * show starts the share for a result; the result reaches the registered callback through
 * CallbackManager.onActivityResult.
 */
public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 64207;
    /** Action of the share intent; it carries one of EXTRA_LINK, EXTRA_VIDEO, EXTRA_PHOTO_COUNT. */
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_PHOTO_COUNT = "photo_count";
    /** Result extras: the new post's id, or an error message. */
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class
                || contentType == ShareVideoContent.class;
    }

    /** Replaces any callback registered earlier on the same CallbackManager. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(Object content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            intent.putExtra(EXTRA_LINK, String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof ShareVideoContent) {
            intent.putExtra(EXTRA_VIDEO, String.valueOf(((ShareVideoContent) content).getVideo().getLocalUrl()));
        } else if (content instanceof SharePhotoContent) {
            intent.putExtra(EXTRA_PHOTO_COUNT, ((SharePhotoContent) content).getPhotos().size());
        }
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
