package play.war.backoffice.utilities;

import android.os.SystemClock;

/**
 * Measures whole seconds since start on the elapsed-realtime clock. getTime is 0 before start and
 * after destroy.
 */
public class Timer {
    private long startTime = -1;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public long getTime() {
        if(startTime < 0) {
            return 0;
        }
        return (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    public void destroy() {
        startTime = -1;
    }
}
