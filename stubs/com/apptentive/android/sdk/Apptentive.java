// Stand-in for the Apptentive feedback SDK (not served): keeps the person the app describes; the
// message center (EngagementModule) sends it with each message to the backend stand-in.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Apptentive {
    private static String personName;
    private static final Map<String, String> personData = new HashMap<String, String>();

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static synchronized void setPersonName(Context context, String name) {
        personName = name;
    }

    public static synchronized void setCustomPersonData(Context context, Map<String, String> data) {
        personData.clear();
        personData.putAll(data);
    }

    /** Part of the stand-in, for its message center: the person's name and custom data. */
    public static synchronized String personName() {
        return personName;
    }

    public static synchronized Map<String, String> personData() {
        return new HashMap<String, String>(personData);
    }
}
