// Stand-in for the Instagram helper's sign-in: it opens the stand-in sign-in screen for the test account.
package com.steelkiwi.instagramhelper;

import android.app.Activity;
import android.content.Intent;

public class InstagramHelper {
    /** Request code of the sign-in screen, answered in the caller's onActivityResult. */
    public static final int INSTA_LOGIN = 7373;

    public static void loginFromActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, InstagramLoginActivity.class), INSTA_LOGIN);
    }
}
