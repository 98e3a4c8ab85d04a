// Stand-in for the Instagram helper's stored sign-in: the token and user that the sign-in saved.
package com.steelkiwi.instagramhelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.steelkiwi.instagramhelper.model.InstagramUser;

public final class SharedPrefUtils {
    private static final String TOKEN = "token";
    private static final String USERNAME = "username";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("instagram_helper", Context.MODE_PRIVATE);
    }

    public static void saveSignIn(Context context, String token, String username) {
        prefs(context).edit().putString(TOKEN, token).putString(USERNAME, username).apply();
    }

    public static String getToken(Context context) {
        return prefs(context).getString(TOKEN, null);
    }

    /** Null until the sign-in has saved a user. */
    public static InstagramUser getInstagramUser(Context context) {
        String username = prefs(context).getString(USERNAME, null);
        return username == null ? null : new InstagramUser(username);
    }
}
