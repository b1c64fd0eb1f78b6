package com.mivetro.profiling.utilities;

/**
 * Log of the profiling. Messages reach the Android log only while enableLogs is set; warnings
 * always do.
 */
public class LogProfiling {
    public static boolean enableLogs = false;

    private static String Tag = "MiveTroProfiling";

    public static void log(String message) {
        if (enableLogs) {
            android.util.Log.d(Tag, message);
        }
    }

    public static void warning(String message) {
        android.util.Log.w(Tag, message);
    }
}
