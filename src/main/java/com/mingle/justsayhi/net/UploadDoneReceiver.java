/*
 * Shows an in-app notification on the activity it was built with when an upload broadcast arrives.
 * The text is the video message when the action is the just-uploaded-video one, and the photo
 * message for any other action.
 */
package com.mingle.justsayhi.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mingle.justsayhi.R;
import com.mingle.justsayhi.utils.JustSayHiUtil;

/**
 * Tells the user, in the activity on screen, that a photo or video finished uploading.
 */
public class UploadDoneReceiver extends BroadcastReceiver {
    private Activity activity;

    public UploadDoneReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A finishing activity gets no notification, so nothing is drawn on a screen that is
        // closing.
        if (activity.isFinishing()) return;
        boolean isVideo = "com.mingle.justsayhi.ACTION_JUST_UPLOADED_VIDEO".equals(intent.getAction());
        JustSayHiUtil.sendInAppNotification(activity,
                activity.getString(isVideo ? R.string.message_video_uploaded : R.string.message_photo_uploaded));
    }
}
