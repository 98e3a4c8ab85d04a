// Stand-in for Upsight's custom event (not served): it takes the calls and records nothing.
package com.upsight.android.analytics.event;

import com.upsight.android.UpsightContext;

public class UpsightCustomEvent {

    public static Builder createBuilder(String name) {
        return new Builder();
    }

    public static class Builder {
        public void record(UpsightContext upsight) {
        }
    }
}
