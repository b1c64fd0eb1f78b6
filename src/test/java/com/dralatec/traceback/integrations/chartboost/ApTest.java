/*
 * Tests how ap links an ad page to impression reporting. Once built on a WebView, ap runs
 * LOCATION_SCRIPT and keeps the answer. On each IMPRESSION_EVENT it runs IMPRESSION_EXTRA_SCRIPT,
 * merges the page's reply into the event's data, and dispatches IMPRESSION_REPORT_EVENT carrying
 * the location and the merged impression. adPage is also used by ApErrorTest.
 */
package com.dralatec.traceback.integrations.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.i.EventDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApTest {
    /** The ad's page: a WebView with an ap on it, which has told its location. */
    static ShadowWebView adPage(WebView webView) {
        new ap(webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals(ap.LOCATION_SCRIPT, page.getLastEvaluatedJavascript());
        // The location script is answered by hand through the shadow's stored callback, because
        // Robolectric's WebView runs no script. The answer is given in quoted form, as a JSON
        // string.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Home Screen\"");
        return page;
    }

    @Test
    public void impressionIsMergedWithThePagesExtraAndReported() throws Exception {
        ShadowWebView page = adPage(new WebView(RuntimeEnvironment.getApplication()));
        final List<JSONObject> reports = new ArrayList<JSONObject>();
        EventDispatcher.getInstance().register(ap.IMPRESSION_REPORT_EVENT, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                reports.add(data);
            }
        });

        EventDispatcher.getInstance().dispatch(ap.IMPRESSION_EVENT, Collections.singletonMap("adId", "ad-7"));
        assertEquals(ap.IMPRESSION_EXTRA_SCRIPT, page.getLastEvaluatedJavascript());
        // Nothing is reported until the page answers the extra script, so the report waits on the
        // callback.
        assertTrue(reports.isEmpty());

        page.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"viewable\":true,\"seconds\":3}");
        assertEquals(1, reports.size());
        assertEquals("Home Screen", reports.get(0).getString("location"));
        JSONObject impression = reports.get(0).getJSONObject("impression");
        // Exactly three keys: adId from the event, plus viewable and seconds from the page's
        // reply, with nothing else added.
        assertEquals(3, impression.length());
        assertEquals("ad-7", impression.getString("adId"));
        assertTrue(impression.getBoolean("viewable"));
        assertEquals(3, impression.getInt("seconds"));
    }
}
