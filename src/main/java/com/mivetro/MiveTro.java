/*
 * Static facade of the SDK. The host sets a listener and calls initialize with its activity and
 * app id, then caches, checks and shows videos and interstitials by placement id through the two
 * managers. initialize sets up the shared singletons and starts a background request for the
 * configuration. On success that request stores the button image URLs and lets the event sender
 * send its saved events. On any failure it tries again after a fixed delay on the same
 * single-thread executor.
 */
package com.mivetro;

import android.app.Activity;
import android.os.Build;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.profiling.utilities.LogProfiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;
import com.mivetro.utilities.resources.ResourceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Entry point of the SDK. Every call is static; the host's listener is reached through one
 * InvokeListenerMethods, which the video and interstitial managers share.
 */
public class MiveTro {

    /**
     * Static fields are initialized in order, so the invoker exists before both managers receive
     * it. Moving it below them would hand them null.
     */
    private static InvokeListenerMethods invoker = new InvokeListenerMethods();
    private static VideoManager videoManager = new VideoManager(invoker);
    private static InterstitialManager interstitialManager = new InterstitialManager(invoker);

    /**
     * Runs the initialization request and its repeats off the main thread.
     */
    private static ExecutorService service = Executors.newSingleThreadExecutor();

    /**
     * Only stores the listener on the shared invoker, so it can be called before or after
     * initialize.
     */
    public static void setListener(IMiveTroListener listener) {
        invoker.setListener(listener);
    }

    /**
     * Sets up the SDK with the host's activity, then asks the server for the configuration. Below
     * Constants.MinAndroidVersion nothing is set up.
     */
    public static void initialize(Activity activity, String appId) {
        try {
            if (Build.VERSION.SDK_INT < Constants.MinAndroidVersion) {
                Log.log("[MiveTro][initialize] Error! Android API " + Build.VERSION.SDK_INT + " is lower than " + Constants.MinAndroidVersion + ".");
                return;
            }
            // The app id is stored before requestInitialization, whose task reads it back from
            // Configuration on the worker thread.
            Configuration.getInstance().initialize(activity);
            Configuration.getInstance().setAppId(appId);
            ActivityFactory.getInstance().initialize(activity);
            ResourceManager.getInstance().initialize(activity);
            EventSender.getInstance().initialize(activity);
            Profiling.initialize(activity, appId);

            requestInitialization();
        } catch (Exception e) {
            Profiling.sendEvent("Error", "MiveTro", "initialize", e.getMessage());
            e.printStackTrace();
        }
    }

    public static void cacheVideo(String placementId) {
        videoManager.cacheVideo(placementId);
    }

    public static boolean isReadyVideo(String placementId) {
        try {
            return videoManager.isReady(placementId);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "MiveTro", "isReadyVideo", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public static void showVideo(String placementId) {
        videoManager.showVideo(placementId);
    }

    public static void cacheInterstitial(String placementId) {
        interstitialManager.cacheInterstitial(placementId);
    }

    public static boolean isReadyInterstitial(String placementId) {
        try {
            // A null placement id makes the interstitial manager's map lookup throw a
            // NullPointerException. That exception is sent to Profiling and the result becomes
            // false.
            return interstitialManager.isReady(placementId);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "MiveTro", "isReadyInterstitial", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public static void showInterstitial(String placementId) {
        interstitialManager.showInterstitial(placementId);
    }

    public static void eventPurchase(double purchasePrice, String currency, String receipt, String signature) {
        try {
            EventSender.getInstance().sendEventPurchase(purchasePrice, currency, receipt, signature);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "MiveTro", "eventPurchase", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Switches the SDK's logs, its profiling log included.
     */
    public static void setLogEnable(boolean enableLogs) {
        Log.enableLogs = enableLogs;
        LogProfiling.enableLogs = enableLogs;
    }

    /**
     * Works only after initialize, which sets up Configuration.
     */
    public static void setAppUserId(String appUserId) {
        try {
            Configuration.getInstance().setAppUserId(appUserId);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "MiveTro", "setAppUserId", e.getMessage());
            e.printStackTrace();
        }
    }

    private static void requestInitialization() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body has the form {"initialization": {"appId": …, "randomUID": …,
                    // "appUserId": …}}. appUserId is whatever setAppUserId had stored when this
                    // task ran.
                    JSONObject data = new JSONObject();
                    data.put("appId", Configuration.getInstance().getAppID());
                    data.put("randomUID", Configuration.getInstance().getRandomUID());
                    data.put("appUserId", Configuration.getInstance().getAppUserId());
                    JSONObject json = new JSONObject();
                    json.put("initialization", data);

                    ResponceEntity responce = HTTPRequest.sendRequest(json.toString());
                    // A null response, any code other than 200, or a missing data object counts as
                    // failure and schedules another attempt.
                    if (responce == null || responce.code != 200 || responce.data == null) {
                        Log.log("[MiveTro][requestInitialization] Error request initialization.");
                        repeatRequestAfterError();
                        return;
                    }
                    // getString throws a JSONException when a key is missing, and the catch then
                    // retries. The URLs set before the missing key stay set.
                    Configuration.getInstance().setCloseButtonURL(responce.data.getString("closeButton"));
                    Configuration.getInstance().setSoundOnButtonURL(responce.data.getString("soundOnButton"));
                    Configuration.getInstance().setSoundOffButtonURL(responce.data.getString("soundOffButton"));

                    // Saved events go out only from here on.
                    EventSender.getInstance().serverConnected();
                } catch (Exception e) {
                    Profiling.sendEvent("Error", "MiveTro", "requestInitialization", e.getMessage());
                    Log.log("[MiveTro][requestInitialization] Error! " + e.getMessage());
                    // Every failed attempt schedules another one, with no limit on the number of
                    // attempts.
                    repeatRequestAfterError();
                }
            }
        });
    }

    /**
     * Sends the initialization request again after Constants.DelayRepeatRequest.
     */
    private static void repeatRequestAfterError() {
        // The wait runs as a task on the single executor thread. requestInitialization then queues
        // the next attempt behind it rather than running it inline.
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is caught below, and then no further attempt is
                    // scheduled.
                    Thread.sleep(Constants.DelayRepeatRequest);
                    requestInitialization();
                } catch (Exception e) {
                    Profiling.sendEvent("Error", "MiveTro", "repeatRequestAfterError", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
}
