/*
 * Wraps SimpleFacebook setup and login for one activity. The constructor installs a configuration
 * built from the activity's application metadata id, the app name as namespace and a fixed
 * permission list. onResume then fetches the instance for the activity, and login starts the flow
 * and reports to the stored listener. onResume must run before login, because mSimpleFacebook
 * stays null until then.
 */
package com.mingle.justsayhi.utils.facebook;

import android.app.Activity;

import com.facebook.internal.Utility;
import com.mingle.justsayhi.R;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.listeners.OnLoginListener;

public final class FacebookHelper {

    /**
     * Null until onResume assigns it; login dereferences it directly.
     */
    public SimpleFacebook mSimpleFacebook;

    Activity activity;
    OnLoginListener loginListener;
    Permission[] permissions = new Permission[] {
            Permission.USER_PHOTOS,
            Permission.EMAIL,
            Permission.PUBLISH_ACTION,
            Permission.USER_BIRTHDAY,

    };


    public FacebookHelper(Activity activity, OnLoginListener loginListener){
        this.activity = activity;
        this.loginListener = loginListener;

        // Facebook configuration stuff
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(Utility.getMetadataApplicationId(this.activity))
                .setNamespace(this.activity.getString(R.string.app_name))
                .setPermissions(permissions)
                .useGetAllImagesInAlbum(true)
                .build();
        // Set on the SimpleFacebook class before any getInstance call, so the instance fetched in
        // onResume is built with these settings.
        SimpleFacebook.setConfiguration(configuration);
    }

    public void onResume() {
        mSimpleFacebook = SimpleFacebook.getInstance(activity);
    }

    public void login() {
        // Throws NullPointerException if called before the first onResume.
        mSimpleFacebook.login(loginListener);
    }
}
