package play.war.backoffice.utilities;

import play.war.backoffice.Constants;

/**
 * Log of the SDK under Constants.TAG. Messages reach the Android log only while enableLogs is
 * set; warnings always do.
 */
public class Log {
    public static boolean enableLogs = false;

    public static void log(String message) {
        if(enableLogs) {
            android.util.Log.d(Constants.TAG, message);
        }
    }

    public static void warning(String message) {
        android.util.Log.w(Constants.TAG, message);
    }
}
