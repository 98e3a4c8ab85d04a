// Stand-in for Upsight's user attributes (not served): it takes the calls and stores nothing.
package com.upsight.android.analytics.provider;

import com.upsight.android.UpsightContext;

public final class UpsightUserAttributes {

    public static void put(UpsightContext upsight, String key, Object value) {
    }
}
