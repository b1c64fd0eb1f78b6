package com.dralatec.traceback;

/**
 * Receives what a script returned in a WebView: the raw response and its plain value.
 */
public interface OnValueReceivedListener {
    void onValueReceived(String response, String value);
}
