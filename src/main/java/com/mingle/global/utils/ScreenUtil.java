/*
 * Status bar height comes from JustSayHiUtil, and navigation bar height from the platform's dimen
 * resource, both resolved against the application context.
 */
package com.mingle.global.utils;

import android.content.Context;

import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.utils.JustSayHiUtil;

/**
 * System bar heights in pixels, read from the app context.
 */
public class ScreenUtil {

    public static int getStatusBarHeight() {
        return JustSayHiUtil.getStatusBarHeight(JustSayHiApplication.getAppContext());
    }

    public static int getNavigationBarHeight() {
        Context context = JustSayHiApplication.getAppContext();
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform lacks that dimen, which yields a height of 0
        // pixels.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
