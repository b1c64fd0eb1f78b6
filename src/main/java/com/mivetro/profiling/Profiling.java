/*
 * sendEvent and sendInvokeDelegate each fill a CustomParams with a bo_Name and their own fields,
 * then pass it to send. send adds the fields common to every event and hands the params to the
 * single EventController. The three static fields are shared by all callers, and initialize must
 * run first or send drops the event.
 */
package com.mivetro.profiling;

import android.content.Context;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.utilities.LogProfiling;

import play.war.backoffice.CustomParams;
import play.war.backoffice.EventController;

/**
 * Records errors and listener calls of the SDK as events and posts them to Constants.ProfilingUrl
 * through the analytics EventController, which keeps them in their own file until the server
 * accepts them. Calls made before initialize are only logged.
 */
public class Profiling {
    private static EventController controller;
    private static String appId;
    private static String gameUserId;

    /**
     * A second call only replaces appId; the controller is built once, so the first context and
     * file name stay in use.
     */
    public static synchronized void initialize(Context context, String appId) {
        Profiling.appId = appId;
        if (controller == null) {
            controller = new EventController("MiveTroProfilingEvents") {
                @Override
                protected String url() {
                    return Constants.ProfilingUrl;
                }
            };
            controller.initialize(context);
        }
    }

    public static void sendEvent(String type, String className, String method, String message) {
        CustomParams params = new CustomParams();
        params.putString("bo_Name", type);
        params.putString("ClassName", className);
        params.putString("Method", method);
        params.putString("Message", message);
        send(params);
    }

    public static void sendInvokeDelegate(String name) {
        CustomParams params = new CustomParams();
        params.putString("bo_Name", "InvokeDelegate");
        params.putString("Delegate", name);
        send(params);
    }

    public static void setGameUserId(String id) {
        gameUserId = id;
    }

    private static synchronized void send(CustomParams params) {
        if (controller == null) {
            LogProfiling.log("[Profiling][send] Not initialized, event dropped: " + params);
            return;
        }
        // These are added at send time, not when the params are built, so a later setGameUserId
        // applies to every event sent after it.
        params.putString("bo_AppId", appId);
        params.putString("bo_GameUserId", gameUserId);
        params.putString("bo_SDKVersion", Constants.SDKVersion);
        // Whole seconds since the epoch, truncated: 1999 ms gives 1.
        params.putInteger("bo_Timestamp", (int) (System.currentTimeMillis() / 1000));
        controller.sendEvent(params);
    }
}
