package com.mivetro.utilities;

/**
 * Log of the SDK. Messages reach the Android log only while enableLogs is set.
 */
public class Log {
    public static boolean enableLogs = false;

    private static String Tag = "MiveTro";

    public static void log(String message)
    {
        if(enableLogs)
        {
            android.util.Log.d(Tag, message);
        }
    }
}
