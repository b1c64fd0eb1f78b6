package com.dralatec.traceback;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dralatec.traceback.i.ErrorReporter;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Helpers shared by the integrations: reflection, error reports, JSON and scripts in WebViews.
 */
public final class IntegrationUtils {
    private IntegrationUtils() {
    }

    /**
     * The first declared field of the given type, or null if there is none.
     */
    public static Field getFirstFieldOfType(Class<?> cls, Class<?> type) {
        for (Field field : cls.getDeclaredFields()) {
            if (field.getType() == type) {
                return field;
            }
        }
        return null;
    }

    public static void sendErrorForIntegration(String integration, String message, String network, Throwable e) {
        sendErrorForIntegration(integration, message, network, e, null);
    }

    /**
     * Reports the error through ErrorReporter, the extra data (if any) in the message.
     */
    public static void sendErrorForIntegration(String integration, String message, String network, Throwable e, JSONObject extra) {
        ErrorReporter.report(integration, network + ": " + message + (extra != null ? " " + extra : ""), e, false);
    }

    /**
     * Puts every entry of from into to.
     */
    public static void copyJSONEntries(JSONObject to, JSONObject from) throws JSONException {
        Iterator<String> it = from.keys();
        while (it.hasNext()) {
            String key = it.next();
            to.put(key, from.get(key));
        }
    }

    /**
     * Runs the script in the WebView and hands its result (as JSON) to the callback. onError when it
     * can't run: the WebView refuses it, or the page gives no result ("null", as when the script threw).
     */
    public static void runJavascript(WebView webView, final String script, final JsCallback callback) {
        try {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String response) {
                    if (response == null || response.equals("null")) {
                        callback.onError("No result from script " + script);
                    } else {
                        callback.onResult(response);
                    }
                }
            });
        } catch (Throwable e) {
            callback.onError("Could not run script " + script + ": " + e);
        }
    }

    /**
     * Runs the script in the WebView and hands its result and its plain value (a JSON string
     * unquoted, null for null) to the listener.
     */
    public static void getJavascriptValue(WebView webView, String script, final OnValueReceivedListener listener) {
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String response) {
                Object value = null;
                try {
                    value = new JSONTokener(response).nextValue();
                } catch (JSONException e) {
                    value = response;
                }
                listener.onValueReceived(response, value == null || value == JSONObject.NULL ? null : value.toString());
            }
        });
    }
}
