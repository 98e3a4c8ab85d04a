// Stand-in for the Upsight logger (not served): it takes the calls and logs nothing.
package com.upsight.android.logger;

import java.util.EnumSet;

public class UpsightLogger {

    public enum Level {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public void setLogLevel(String tag, EnumSet<Level> levels) {
    }
}
