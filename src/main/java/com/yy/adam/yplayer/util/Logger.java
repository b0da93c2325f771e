/*
 * Wraps Android Log error and debug output behind a compile-time flag. Because debugEnabled is
 * false, both static methods do nothing and isDebugEnabled reports false.
 */
package com.yy.adam.yplayer.util;

import android.support.annotation.NonNull;
import android.util.Log;

public final class Logger {

    public static final Logger instance = new Logger();
    // only print log message in debugEnabled mode.
    private final static boolean debugEnabled = false;

    private Logger() {
    }

    public final static void logError(@NonNull String tag, @NonNull String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }

    public final static void logDebug(@NonNull String tag, @NonNull String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public final boolean isDebugEnabled() {
        return debugEnabled;
    }
}
