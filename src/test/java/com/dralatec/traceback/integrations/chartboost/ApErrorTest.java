/*
 * Checks that ap writes to the Android error log when the page's answer to its impression script
 * cannot be used. A non-JSON answer logs a JSONException with the WebView in the message. An
 * answer of "null" logs a message naming the script. The test reads Robolectric's captured log
 * through lastError.
 */
package com.dralatec.traceback.integrations.chartboost;

import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.webkit.WebView;

import com.dralatec.traceback.i.EventDispatcher;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApErrorTest {
    /**
     * Scans every captured log item and keeps the last one at ERROR level, so each check sees the
     * newest report. It returns null when there is none.
     */
    private static ShadowLog.LogItem lastError() {
        ShadowLog.LogItem last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.ERROR) {
                last = item;
            }
        }
        return last;
    }

    @Test
    public void badOrMissingAnswerIsReported() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        ShadowWebView page = ApTest.adPage(webView);

        // An answer that is not JSON: reported with the parse error, naming the WebView.
        EventDispatcher.getInstance().dispatch(ap.IMPRESSION_EVENT, Collections.singletonMap("adId", "ad-7"));
        // A quoted JSON string, not an object, is what makes parsing fail here.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"viewable\"");
        ShadowLog.LogItem error = lastError();
        assertTrue(error.throwable instanceof JSONException);
        assertTrue(error.msg.contains(webView.toString()));

        // The script fails in the page (the WebView answers "null"): onError, reported.
        EventDispatcher.getInstance().dispatch(ap.IMPRESSION_EVENT, Collections.singletonMap("adId", "ad-8"));
        // An answer of "null" is treated as no result and reported as such, not parsed as data.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        error = lastError();
        assertTrue(error.msg.contains("No result from script " + ap.IMPRESSION_EXTRA_SCRIPT));
    }
}
