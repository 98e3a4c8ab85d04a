// Stand-in for the Chartbeat tracker (not served): it takes the calls and sends nothing.
package com.chartbeat.androidsdk;

import android.content.Context;

public final class Tracker {

    public static void startTrackerWithAccountId(String accountId, String domain, Context context) {
    }

    public static void trackView(String viewId, String viewTitle) {
    }
}
