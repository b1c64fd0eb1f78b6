package com.dralatec.traceback.integrations.chartboost;

import android.webkit.WebView;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.i.EventDispatcher;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Tracks the impressions of the ad in one WebView: each impression event is merged with the extra
 * data that the ad's page returns and reported, with the ad's location, to the game's handlers.
 */
public final class ap {
    /** The event that tells of an impression of the ad; its data is the impression. */
    public static final String IMPRESSION_EVENT = "adImpression";
    /** The event that reports an impression to the game: "impression" and "location". */
    public static final String IMPRESSION_REPORT_EVENT = "adImpressionReport";
    /** Scripts run in the ad's page: the ad's location, and the extra data of an impression (a JSON object). */
    static final String LOCATION_SCRIPT = "window.adLocation";
    static final String IMPRESSION_EXTRA_SCRIPT = "window.getImpressionExtra()";

    private final WebView webView;
    private JSONObject impression;
    private String location;

    public ap(WebView webView) {
        this.webView = webView;
        EventDispatcher.getInstance().register(IMPRESSION_EVENT, new ap$5(this));
        IntegrationUtils.getJavascriptValue(webView, LOCATION_SCRIPT, new ap$4(this));
    }

    static void access$7800(ap self, JSONObject data) {
        self.impression = data;
        IntegrationUtils.runJavascript(self.webView, IMPRESSION_EXTRA_SCRIPT, new ap$8(self));
    }

    static JSONObject access$7300(ap self) {
        return self.impression;
    }

    static void access$7100(ap self) {
        HashMap<String, Object> report = new HashMap<String, Object>();
        report.put("impression", self.impression);
        report.put("location", self.location);
        EventDispatcher.getInstance().dispatch(IMPRESSION_REPORT_EVENT, report);
    }

    static void access$6900(ap self, String location) {
        self.location = location;
    }

    static WebView access$7500(ap self) {
        return self.webView;
    }
}
