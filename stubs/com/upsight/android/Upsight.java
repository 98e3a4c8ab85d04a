// Stand-in for the Upsight analytics SDK (not served): it takes the calls and sends nothing.
package com.upsight.android;

import android.content.Context;

public final class Upsight {

    public static UpsightContext createContext(Context context) {
        return new UpsightContext();
    }
}
