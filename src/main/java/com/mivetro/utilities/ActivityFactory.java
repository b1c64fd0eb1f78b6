/*
 * Tracks the app's foreground activity through lifecycle callbacks and starts new activities for
 * callers, handing each caller its new activity once it exists. initialize must run first with an
 * Activity: it supplies the context used for launching and registers this object for the
 * callbacks. createActivity tags each launch intent with a positive link id and files the caller's
 * listener under that id. onActivityCreated reads the id back from the new activity's intent and
 * delivers the activity to that listener once. Resume listeners hear about every activity resume,
 * and the running flag follows the create, start, resume and pause callbacks.
 */
package com.mivetro.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActivityFactory implements  Application.ActivityLifecycleCallbacks {

    private static ActivityFactory instance = null;
    private Activity currentActivity;
    private Context context;
    /**
     * Maps a link id to its waiting listener. An entry lives from createActivity until
     * onActivityCreated delivers it, and it stays if no activity with that id is ever created.
     */
    private Hashtable<Integer, ActivityFactoryListener> listeners;
    private ConcurrentLinkedQueue<ActivityResumeListener> resumeListeners;
    /**
     * Next id to issue. It starts at 1 because 0 is the default read back when an intent carries
     * no link id.
     */
    private int linkId;
    private static String LinkIdFactory = "linkIdFactory";
    /**
     * Bound to the main looper, so createActivity builds and starts its intent on the UI thread
     * whatever thread calls it.
     */
    private Handler uiHandler;
    private boolean running;

    public static ActivityFactory getInstance() {
        if (ActivityFactory.instance == null) {
            ActivityFactory.instance = new ActivityFactory();
        }

        return ActivityFactory.instance;
    }

    public ActivityFactory()
    {
        linkId = 1;
        listeners = new Hashtable<Integer, ActivityFactoryListener>();
        resumeListeners = new ConcurrentLinkedQueue<ActivityResumeListener>();
        uiHandler = new Handler(Looper.getMainLooper());
        running = true;
    }


    public void initialize(Context c)
    {
        try
        {
            // The cast runs first, so a context that is not an Activity throws before either field
            // is set and before callbacks are registered; the catch only reports the error.
            currentActivity = (Activity)c;
            context = c;

            ((Activity)c).getApplication().registerActivityLifecycleCallbacks(this);
        }
        catch(Exception e)
        {
            Profiling.sendEvent("Error", "ActivityFactory", "initialize", e.getMessage());
            e.printStackTrace();
        }
    }

    public void addResumeListener(ActivityResumeListener l)
    {
        if(l != null && !resumeListeners.contains(l))
        {
            resumeListeners.add(l);
        }
    }

    public void removeResumeListener(ActivityResumeListener l)
    {
        if(l != null && resumeListeners.contains(l))
        {
            resumeListeners.remove(l);
        }
    }

    public void destroy()
    {
    }

    public Activity getCurrentActivity()
    {
        return currentActivity;
    }

    /**
     * Returns at once and the launch happens later on the main thread. The listener is called from
     * onActivityCreated with the new activity, not from here. Table extras are added after the
     * orientation extra, so an entry with the same key replaces it.
     */
    public void createActivity(final Class classForCreate, final Hashtable<String,String> extraInfoTable, final ActivityFactoryListener classCreatedListener)
    {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(context, classForCreate);
                    final int id = NextLinkId();
                    intent.putExtra(LinkIdFactory, id);

                    try
                    {
                        int isAutoRotate = Settings.System.getInt(currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        if(isAutoRotate != 1)
                        {
                            // Auto-rotation is off: keep the new activity in the current orientation
                            int orientation = currentActivity.getResources().getConfiguration().orientation;
                            int screenOrientation;
                            // Landscape requests landscape and any other orientation requests
                            // portrait, whatever the device's natural orientation. The sensor variants
                            // still let the screen flip 180 degrees within that axis.
                            switch (orientation) {
                                case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
                                    screenOrientation =  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                                    break;
                                default:
                                    screenOrientation =  ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                                    break;
                            }

                            // BaseActivity reads this extra in onCreate and requests that
                            // orientation.
                            intent.putExtra(Constants.OrientationKey, screenOrientation);
                        }
                    }
                    catch(Exception e)
                    {
                        // A failure here only drops the orientation extra; the launch still goes
                        // ahead.
                        e.printStackTrace();
                    }

                    // Stored before startActivity, so the entry is there when the creation
                    // callback arrives. A null listener makes Hashtable.put throw; the outer catch
                    // reports it and the activity is not started.
                    listeners.put(id, classCreatedListener);

                    if(extraInfoTable != null)
                    {
                        for (Map.Entry<String,String> entry : extraInfoTable.entrySet()) {
                            intent.putExtra(entry.getKey(), entry.getValue());
                        }
                    }

                    context.startActivity(intent);
                }
                catch(Exception e)
                {
                    Profiling.sendEvent("Error", "ActivityFactory", "createActivity", e.getMessage());
                    e.printStackTrace();
                }

            }
        });
    }

    public boolean isRunning()
    {
        return running;
    }

    /**
     * Called only from the runnable posted in createActivity, so it runs on the main thread. Ids
     * wrap before overflow and stay positive: after MAX_VALUE - 1 is issued, linkId holds
     * MAX_VALUE, so the next call resets it and returns 1.
     */
    private int NextLinkId()
    {
        if(linkId == Integer.MAX_VALUE)
        {
            linkId = 1;
        }

        return linkId++;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        running = true;
        currentActivity = activity;

        try
        {
            Intent intent = activity.getIntent();
            // Activities not launched through createActivity carry no extra and read 0, which the
            // id > 0 test skips.
            int id =  intent.getIntExtra(LinkIdFactory, 0);

            if(id > 0 && listeners.containsKey(id))
            {
                ActivityFactoryListener classCreatedListener =  listeners.get(id);
                // The listener runs before its entry is removed. If it throws, the catch skips the
                // removal and the entry stays.
                classCreatedListener.created(activity);
                listeners.remove(id);
            }
        }
        catch(Exception e)
        {
            Profiling.sendEvent("Error", "ActivityFactory", "onActivityCreated", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        running = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        running = true;

        try
        {
            // One exception ends the loop, so listeners after the failing one miss that resume.
            for (ActivityResumeListener l: resumeListeners) {
                l.resume();
            }
        }
        catch(Exception e)
        {
            Profiling.sendEvent("Error", "ActivityFactory", "onActivityResumed", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        running = false;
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
