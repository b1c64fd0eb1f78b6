package com.dralatec.traceback;

import com.dralatec.traceback.i.ErrorReporter;

/**
 * A Runnable whose work runs in safeRun(); nothing it throws escapes, it goes to ErrorReporter.
 */
public abstract class SafeRunnable implements Runnable {
    public abstract void safeRun();

    @Override
    public void run() {
        try {
            safeRun();
        } catch (Throwable e) {
            ErrorReporter.report("SafeRunnable", "Uncaught in " + getClass().getName(), e, false);
        }
    }
}
