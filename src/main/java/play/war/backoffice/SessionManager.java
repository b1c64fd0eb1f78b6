/*
 * Measures how long the app stays in the foreground and reports each finished span as a
 * "SessionFinished" event. appOpen initializes once: it reports any span left in the "startTimes"
 * preferences by an earlier run, stores new start and last-running times from a Timer, schedules a
 * self-repeating check and registers for activity lifecycle callbacks. Resume and pause callbacks
 * set the running flag and call validate, as the periodic check does. validate refreshes
 * lastRunningTime while the app runs; once a gap longer than TIME_SWITCH_PAUSE is seen, it sends
 * the event and, if the app is not running, shuts down the scheduler and timer.
 */
package play.war.backoffice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.Timer;

public class SessionManager implements Application.ActivityLifecycleCallbacks{
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static SessionManager instance = null;

    private KeyguardManager keyguardManager;
    private PowerManager powerManager;
    private ActivityManager activityManager;
    private Context context;
    private String packageName;
    private EventSender eventSender;
    private ScheduledExecutorService scheduler;
    private Runnable runnable = null;
    /**
     * Seconds between periodic checks; each validate that sees the app running sets it back to
     * DELAY_CHECK_SESSION_FOREGROUND.
     */
    private int delay = Constants.DELAY_CHECK_SESSION_FOREGROUND;
    /**
     * Timer reading from the last check that found the app running; a session ends when this falls
     * more than TIME_SWITCH_PAUSE behind time().
     */
    private long lastRunningTime;
    private long timeStart;

    private boolean initialized;
    private boolean wasRunning;
    private boolean appOpenInvoked;
    private boolean isRunning;
    /**
     * Set by the first resume or pause callback; from then on isRuningFromOS returns the isRunning
     * flag instead of querying system services.
     */
    private boolean isReceivedStatusFromApp;
    /**
     * True once the current session's start is stored; sendEvent clears it so the next running
     * validate stores a fresh start.
     */
    private boolean saveStartTime;

    private Timer timer;

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private String sessionId;

    public static SessionManager getInstance(){
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Set EventSender to send SessionFinished event
     */
    public void setEventSender(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    /**
     * Init SDK components
     */
    public void appOpen(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        // Only the first call initializes; later calls just replace context and packageName.
        if (!appOpenInvoked) {
            appOpenInvoked = true;
            initialize();
        }
    }

    private void initialize() {
        try {
            isRunning = true;
            scheduler = Executors.newSingleThreadScheduledExecutor();
            sharedPref = context.getSharedPreferences("startTimes", Context.MODE_PRIVATE);
            editor = sharedPref.edit();
            // Sends the span stored by a previous run before the new start time overwrites it;
            // sharedPref must already be set because sendEvent reads it.
            sendEvent(false);
            timer = new Timer();
            timer.start();
            lastRunningTime = time();
            timeStart = lastRunningTime;
            editor.putLong("startTime",  timeStart);
            editor.putLong("startSystemTime", systemTime());
            saveStartTime = true;
            editor.putLong("lastRunningTime", lastRunningTime);
            editor.commit();

            // getSessionId falls back to the stored id, so an id saved earlier is reused.
            if (getSessionId() == null) {
                generateNewSessionId();
            }

            // The task reschedules itself delay seconds after each check while scheduler is
            // non-null, so nulling scheduler in stop or validate ends the loop.
            runnable = new Runnable() {
                public void run() {
                    synchronized (SessionManager.this) {
                        boolean running = isRunning();
                        validate(running, true);
                        if (scheduler != null) {
                            scheduler.schedule(runnable, delay, TimeUnit.SECONDS);
                        }
                    }
                }
            };
            scheduler.schedule(runnable, 200, TimeUnit.MILLISECONDS);
            // The cast only succeeds when context is an Activity; otherwise the exception is
            // swallowed and only the timed checks track the app.
            try {
                ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
            } catch(Exception e) {}
            initialized = true;
        } catch (Exception exception) {
            Log.log("[SessionManager][initialize] Error in initialization");
        }
    }

    /**
     * Stops all components
     */
    public synchronized void stop() {
        try {
            if (context instanceof Activity) {
                ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
            }
            if(scheduler != null) {
                scheduler.shutdown();
            }
            if(timer != null) {
                timer.destroy();
                timer = null;
            }
            // With scheduler null, a task already running will not reschedule itself.
            scheduler = null;
            runnable = null;
        } catch (Exception exception) {
            Log.log("[SessionManager][stop] Error in stop");
        }
    }

    /**
     * Validates if app was closed and needs to send event
     */
    public void externalValidate() {
        boolean running = isRunning();
        // Example: with lastRunningTime 100 and time() 140, validate runs only when
        // TIME_SWITCH_PAUSE is below 40.
        if (running && lastRunningTime < time() - Constants.TIME_SWITCH_PAUSE) {
            validate(running, false);
        }
    }

    /**
     * Restarts the scheduler and timer if needed when an activity is resumed
     */
    private synchronized void resume() {
        try {
            isReceivedStatusFromApp = true;
            isRunning = true;
            // A null scheduler means validate shut it down after a long pause, so a new one is
            // created and its first check runs after one second.
            if (scheduler == null) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.schedule(runnable, 1000, TimeUnit.MILLISECONDS);
            }
            if (timer == null) {
                timer = new Timer();
                timer.start();
            }
            // Passing true first ends the old session if the gap exceeded TIME_SWITCH_PAUSE, then
            // starts tracking the new one.
            validate(true, false);
        } catch (Exception exception) {
            Log.log("[SessionManager][stop] Error in resume");
        }
    }

    /**
     * Marks the app as not running when an activity is paused
     */
    private void pause() {
        isReceivedStatusFromApp = true;
        isRunning = false;
        // This normally stops nothing at once; the next timed check sees isRunning false and,
        // after TIME_SWITCH_PAUSE, sends the event and shuts down.
        validate(false, false);

    }

    /**
     * System services are looked up once and cached; context must be set by appOpen first.
     */
    private ActivityManager getActivityManager() {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    private PowerManager getPowerManager() {
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        return powerManager;
    }

    private KeyguardManager getKeyguardManager() {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return keyguardManager;
    }

    private synchronized void validate(boolean running, boolean byTimer) {
        try {
            // Example: wasRunning true, lastRunningTime 100, time() 150 and TIME_SWITCH_PAUSE
            // below 50 end the session; clearing wasRunning sends it only once.
            if (wasRunning && lastRunningTime < time() - Constants.TIME_SWITCH_PAUSE) {
                wasRunning = false;
                sendEvent(byTimer);
            }
            if (running) {
                delay = Constants.DELAY_CHECK_SESSION_FOREGROUND;
                // After sendEvent clears the stored start, the first running check becomes the new
                // session's start.
                if (!saveStartTime) {
                    editor.putLong("startTime",  time());
                    editor.putLong("startSystemTime", systemTime());
                    saveStartTime = true;
                }
                wasRunning = true;
                lastRunningTime = time();
                // Saving on every running check makes the stored span end at the last moment the
                // app was seen running.
                editor.putLong("lastRunningTime", lastRunningTime);
                editor.commit();
            } else if (lastRunningTime < time() - Constants.TIME_SWITCH_PAUSE) {
                scheduler.shutdown();
                scheduler = null;
                timer.destroy();
                timer = null;
            }
        } catch (Exception exception) {
            Log.log("[SessionManager][validate] Error when validate");
        }
    }

    private void sendEvent(boolean byTimer) {
        try {
            long startTime = sharedPref.getLong("startTime", -1);
            long startSystemTime = sharedPref.getLong("startSystemTime", -1);
            long lastRunningTime = sharedPref.getLong("lastRunningTime", -1);
            // -1 marks cleared values, so both times must be set and the span positive. Example:
            // startTime 100 and lastRunningTime 160 give Duration 60 in Timer units, while Start
            // is wall-clock seconds.
            if (startTime >= 0 && lastRunningTime >= 0 && startTime < lastRunningTime) {
                if (getSessionId() == null) {
                    generateNewSessionId();
                }
                CustomParams param = new CustomParams();
                param.putLong("Start", startSystemTime);
                param.putLong("Duration", lastRunningTime - startTime);
                param.putString("bo_SessionId", getSessionId());
                // The finished session's id is already in param, so the next session gets a fresh
                // id.
                generateNewSessionId();
                // Clearing the stored times keeps the same span from being sent twice.
                editor.putLong("startTime", -1);
                editor.putLong("startSystemTime", -1);
                editor.putLong("lastRunningTime", -1);
                editor.commit();
                saveStartTime = false;
                // Timer-driven ends, or ends with no EventSender set, go through the static
                // BackOffice.sendEvent.
                if (!byTimer && eventSender != null) {
                    eventSender.sendEvent("SessionFinished", param);
                } else {
                    BackOffice.sendEvent("SessionFinished", param);
                }
            }
        } catch (Exception exception) {
            Log.log("[SessionManager][sendEvent] Error when send event");
        }
    }

    /**
     * Checks the state of the app
     * @return app running state
     */
    private boolean isRunning() {
        // True only when both the lifecycle flag and the OS check agree.
        return isRunning && isRuningFromOS();
    }

    /**
     * Checks the state of the app from the operative system in the device
     * @return app running state
     */
    private boolean isRuningFromOS() {
        boolean isRuning = false;
        // Before any lifecycle callback arrives, foreground means screen on, not locked, and a
        // foreground process named packageName.
        if (!isReceivedStatusFromApp) {
            try {
                if (context != null) {
                    if(getPowerManager().isScreenOn()) {
                        boolean isScreenLocked = false;
                        // Jelly Bean and later use isKeyguardLocked; older releases use
                        // inKeyguardRestrictedInputMode.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            if (getKeyguardManager().isKeyguardLocked()) {
                                isScreenLocked = true;
                            }
                        } else {
                            if (getKeyguardManager().inKeyguardRestrictedInputMode()) {
                                isScreenLocked = true;
                            }
                        }
                        if (!isScreenLocked) {
                            List<ActivityManager.RunningAppProcessInfo> procInfos = getActivityManager().getRunningAppProcesses();
                            if (procInfos != null) {
                                for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                        if (processInfo.processName.equals(packageName)) {
                                            isRuning = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                Log.log("[SessionManager][isRunning] Error when check isRunning");
                // On failure the lifecycle flag decides.
                isRuning = isRunning;
            }
        } else {
            isRuning = isRunning;
        }
        return isRuning;
    }

    /**
     * Returns 0 when there is no timer, after stop or after validate shut it down.
     */
    private long time() {
        if (timer == null) {
            Log.log("[SessionManager][time] Timer equals null");
            return 0;
        }
        return timer.getTime();
    }

    private long systemTime() {
        // Whole seconds since the Unix epoch.
        return System.currentTimeMillis() / 1000;
    }

    private void generateNewSessionId() {
        String randomId = UUID.randomUUID().toString();
        String timestamp = "" + System.currentTimeMillis() / 1000;
        // Format is "<epoch seconds>-<random UUID>", saved under "sessionId" so it survives
        // restarts.
        sessionId = timestamp + "-" + randomId;

        editor.putString("sessionId", sessionId);
        editor.commit();
    }

    public String getSessionId() {
        if (sessionId == null) {
            // Read from preferences only while no id is cached; sharedPref is set in initialize.
            sessionId = sharedPref.getString("sessionId", null);
        }
        return sessionId;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Switching between activities pauses and then resumes, so a quick switch keeps the same
        // session.
        resume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pause();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
