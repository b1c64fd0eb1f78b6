package com.dralatec.traceback;

/**
 * Receives the result of a script run in a WebView, or why it could not run.
 */
public interface JsCallback {
    void onResult(String response);

    void onError(String error);
}
