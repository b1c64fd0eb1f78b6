package com.dralatec.traceback.i;

import android.util.Log;

/**
 * Reports errors of the integrations to the Android log.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String tag, String message, Throwable e, boolean fatal) {
        Log.e(tag, (fatal ? "Fatal: " : "") + message, e);
    }
}
