// Stand-in for the Xone tips SDK's XoneManager (com.xone): shows tips over the resumed activity, except on @DisableTips ones.
package com.xone;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xone.annotations.DisableTips;

public final class XoneManager {

    private static XoneTipStyle style;
    private static Activity resumed;
    private static String pendingTip;
    private static boolean registered;

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            resumed = activity;
            showPendingTip();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumed == activity) {
                resumed = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private XoneManager() {
    }

    /** From now on tips are shown, in this style, over whichever activity is in front. */
    public static void enableAutoTips(Activity activity, XoneTipStyle tipStyle) {
        style = tipStyle;
        if (!registered) {
            activity.getApplication().registerActivityLifecycleCallbacks(CALLBACKS);
            registered = true;
        }
        if (resumed == null) {
            resumed = activity;
        }
        showPendingTip();
    }

    /** Where the tips service hands in a tip: shown now, or once an activity that allows tips is in front. */
    public static void showTip(String text) {
        pendingTip = text;
        showPendingTip();
    }

    /** The stand-in has no location-based tips; location access changes nothing. */
    public static void locationPermissionGranted() {
    }

    public static void locationPermissionDenied() {
    }

    private static void showPendingTip() {
        if (style == null || pendingTip == null || resumed == null
                || resumed.getClass().isAnnotationPresent(DisableTips.class)) {
            return;
        }
        final ViewGroup decor = (ViewGroup) resumed.getWindow().getDecorView();
        final TextView tip = new TextView(resumed);
        tip.setText(pendingTip);
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xE0303030);
        int padding = (int) (16 * resumed.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(tip);
            }
        });
        decor.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, style.showFromBottom ? Gravity.BOTTOM : Gravity.TOP));
        if (style.animationStyle != 0) {
            tip.setAlpha(0f);
            tip.animate().alpha(1f);
        }
        pendingTip = null;
    }
}
