// Stand-in for the MobileAppTracker (Tune) SDK (not served): it takes the calls and sends nothing.
package com.mobileapptracker;

import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        return instance;
    }

    /** Null until init has run. */
    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void measureEvent(String eventName) {
    }

    public void setUserName(String userName) {
    }

    public void setGender(MATGender gender) {
    }

    public void setAge(int age) {
    }

    public void setUserId(String userId) {
    }

    public void setLatitude(double latitude) {
    }

    public void setLongitude(double longitude) {
    }
}
