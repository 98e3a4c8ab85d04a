// Stand-in for the Upsight analytics context (not served): it takes the calls and sends nothing.
package com.upsight.android;

import com.upsight.android.logger.UpsightLogger;

public class UpsightContext {

    public UpsightLogger getLogger() {
        return new UpsightLogger();
    }
}
