// Stand-in for the Apptentive feedback SDK (not served): it takes the calls and sends nothing.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class Apptentive {

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void setPersonName(Context context, String name) {
    }

    public static void setCustomPersonData(Context context, Map<String, String> data) {
    }
}
