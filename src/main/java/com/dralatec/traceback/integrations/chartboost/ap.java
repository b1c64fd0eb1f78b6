/*
 * Ties each impression of the ad shown in one WebView to a report for the game. The constructor
 * registers an ImpressionEvent handler with the shared EventDispatcher and asks the page for its
 * location. An impression event stores its data and runs the page's extra-data script, and
 * ImpressionExtraCallback merges that result into the stored impression and dispatches the report.
 * The static methods taking an ap are how the nested handlers read and write its fields. location
 * and impression are set from asynchronous callbacks, so a report sent before the location script
 * answers carries a null location, and a second impression replaces the first before the first's
 * extra data returns.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.webkit.WebView;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.OnValueReceivedListener;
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
    /**
     * The page's answer must be a JSON object; if the function is missing, throws or returns
     * nothing, the WebView gives "null" and runJavascript calls onError instead of onResult.
     */
    static final String IMPRESSION_EXTRA_SCRIPT = "window.getImpressionExtra()";

    private final WebView webView;
    /**
     * The latest impression's data; the extra-data merge writes into this object in place, and it
     * is null until the first impression event.
     */
    private JSONObject impression;
    /**
     * Null until the location script answers, and it stays null when the page's value is null or
     * undefined.
     */
    private String location;

    /**
     * Every ap adds a handler to the singleton dispatcher and none is removed, so with two ap
     * objects each impression event reaches both, and each asks its own WebView for extra data.
     */
    public ap(WebView webView) {
        this.webView = webView;
        EventDispatcher.getInstance().register(IMPRESSION_EVENT, new ImpressionEvent(this));
        // getJavascriptValue unquotes a JSON string: if window.adLocation is "menu", the response
        // is "\"menu\"" and setLocation receives menu.
        IntegrationUtils.getJavascriptValue(webView, LOCATION_SCRIPT, new LocationListener(this));
    }

    /**
     * dispatch hands the same JSONObject to every handler, so all ap objects store, and later
     * merge into, one shared impression object.
     */
    static void onImpression(ap self, JSONObject data) {
        self.impression = data;
        IntegrationUtils.runJavascript(self.webView, IMPRESSION_EXTRA_SCRIPT, new ImpressionExtraCallback(self));
    }

    static JSONObject getImpression(ap self) {
        return self.impression;
    }

    /**
     * The report goes out under a different event name, so it does not come back to this ap's
     * impression handler.
     */
    static void reportImpression(ap self) {
        HashMap<String, Object> report = new HashMap<String, Object>();
        report.put("impression", self.impression);
        report.put("location", self.location);
        EventDispatcher.getInstance().dispatch(IMPRESSION_REPORT_EVENT, report);
    }

    static void setLocation(ap self, String location) {
        self.location = location;
    }

    static WebView getWebView(ap self) {
        return self.webView;
    }

    private static final class LocationListener implements OnValueReceivedListener {
        private ap outer;

        LocationListener(ap outer) {
            this.outer = outer;
        }

        @Override
        public final void onValueReceived(String response, String value) {
            ap.setLocation(outer, value);
        }
    }

    private static final class ImpressionEvent extends LocalEvent {
        private ap outer;

        ImpressionEvent(ap outer) {
            super();
            this.outer = outer;
        }

        @Override
        public final void onEvent(JSONObject data, Object... params) {
            ap.onImpression(outer, data);
        }
    }

    /**
     * Handles the answer to the extra-data script for whatever impression is stored when it runs;
     * its static counters and byte table are shared by every instance, and ˎ rebuilds from that
     * table the key, tag and message strings used here.
     */
    private static final class ImpressionExtraCallback implements JsCallback {
        private static int ʻ = 0;
        private static int ˊॱ = 1;
        private static int ॱ = -1579284842;
        private static int ˏ = 115;
        private static byte[] ˊ = {
            -110, -7, -13, -10, 3, -89, -54, -51, -55, -42,
            -73, -53, -38, -62, -18, -95, -47, -53, -56, -58,
            -53, -53, -72, -25, -3, -88, -66, -56, -57, -55,
            -59, -105, -12, -9, -13, 0, -31, -11, 4, -20,
            24, -71, -127, -44, 24, -114, -66, -51, -53, 2,
            -92, -46, -13, -92, -34, -51, 22, -126, -51, -52,
            -37, 21, 123, -41, -58, -47, -35, -62, 33, 124,
            -40, 25, -120, -56, -44, -59, -48, -32, -64, 31,
            125, -46, -52, -49, -4, -104, 15, 27, 8, 22,
            16, -3, 12, 18, 17, 18
        };
        private static int ˎ = 1862958751;
        private ap outer;

        ImpressionExtraCallback(ap outer) {
            this.outer = outer;
        }

        /**
         * Three outcomes: a JSON object without the checked key is merged into the stored
         * impression and reported, then the method returns; a JSON object with that key has it
         * removed and its value sent as the error message, the other entries going along as extra
         * data, with nothing merged; a response that is not a JSON object, or an error value that
         * is not a string, lands in the catch and is reported with the WebView's toString. Only
         * the last two fall through to the check below.
         */
        @Override
        public final void onResult(String response) {
            try {
                JSONObject json = new JSONObject(response);
                switch (json.has(ˎ((short) 10, (byte) 0, -1862958650, 1579284842, -116).intern()) ? 1 : 0) {
                    case 1:
                        {
                            String errorMessage = (String) json.remove(ˎ((short) 10, (byte) 0, -1862958650, 1579284842, -116).intern());
                            IntegrationUtils.sendErrorForIntegration(ˎ((short) 55, (byte) 0, -1862958668, 1579284847, -116).intern(), errorMessage, ˎ((short) 13, (byte) 0, -1862958684, 1579284873, -116).intern(), null, json);
                            break;
                        }
                    default:
                        // Example: an impression {"id":7} and a response {"price":2} make the
                        // stored impression {"id":7,"price":2} before it is reported; a key
                        // present in both takes the response's value.
                        IntegrationUtils.copyJSONEntries(ap.getImpression(outer), json);
                        ap.reportImpression(outer);
                        return;
                }
            } catch (Exception e) {
                IntegrationUtils.sendErrorForIntegration(ˎ((short) 55, (byte) 0, -1862958668, 1579284847, -116).intern(), ˎ((short) 49, (byte) 0, -1862958682, 1579284883, -116).intern() + ap.getWebView(outer).toString(), ˎ((short) 13, (byte) 0, -1862958684, 1579284873, -116).intern(), e);
            }
            // After a failure the impression is still reported, unmerged, but only when it already
            // holds the key checked here; otherwise nothing is reported for it.
            switch (ap.getImpression(outer).has(ˎ((short) -14, (byte) 0, -1862958646, 1579284927, -116).intern()) ? 66 : 40) {
                case 40:
                    break;
                default:
                    {
                        int i = ʻ + 65;
                        ˊॱ = i % 128;
                        switch (i % 2 == 0 ? 5 : 7) {
                            case 7:
                                ap.reportImpression(outer);
                                break;
                            default:
                                {
                                    ap.reportImpression(outer);
                                    int length = ((Object[]) null).length;
                                    break;
                                }
                        }
                        break;
                    }
            }
            int i = ˊॱ + 95;
            ʻ = i % 128;
            switch (i % 2 != 0 ? 0 : 1) {
                case 1:
                    break;
                default:
                    {
                        ((ImpressionExtraCallback) null).super$hashCode();
                        break;
                    }
            }
        }

        /**
         * Runs when the script could not run or gave no result: the error is always reported, and,
         * as in onResult's failure path, the impression is reported unmerged only if it holds the
         * checked key.
         */
        @Override
        public final void onError(String error) {
            int zero = 0;
            int counter = ˊॱ + 45;
            ʻ = counter % 128;
            if (counter % 2 != 0) {}
            IntegrationUtils.sendErrorForIntegration(ˎ((short) 55, (byte) 0, -1862958668, 1579284847, -116).intern(), error, ˎ((short) 13, (byte) 0, -1862958684, 1579284873, -116).intern(), null);
            switch (ap.getImpression(outer).has(ˎ((short) -14, (byte) 0, -1862958646, 1579284927, -116).intern()) ? 1 : zero) {
                case 0:
                    break;
                default:
                    {
                        int next = ʻ + 27;
                        ˊॱ = next % 128;
                        if (next % 2 == 0) {}
                        ap.reportImpression(outer);
                        break;
                    }
            }
        }

        // Decodes a string from the byte table, each char built on the previous one.
        private static String ˎ(short shift, byte mask, int firstChar, int start, int lengthDelta) {
            StringBuilder builder = new StringBuilder();
            // The length is ˏ plus lengthDelta; when that sum is -1 it is read from the table at ॱ
            // + start instead, and a length of zero or less gives an empty string.
            int length = ˏ + lengthDelta;
            int fromTable;
            if (length == -1) {
                int counter = ˊॱ + 83;
                ʻ = counter % 128;
                if (counter % 2 != 0) {}
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                int counter = ˊॱ + 55;
                ʻ = counter % 128;
                if (counter % 2 != 0) {}
                switch (ˊ != null ? 0 : 1) {
                    case 0:
                        {
                            int next = ʻ + 23;
                            ˊॱ = next % 128;
                            if (next % 2 == 0) {
                                length = (byte) (ˊ[ॱ + start] % ˏ);
                                break;
                            }
                            length = (byte) (ˊ[ॱ + start] + ˏ);
                            break;
                        }
                    default:
                        length = (short) (((short[]) null)[ॱ + start] + ˏ);
                        break;
                }
            }
            switch (length > 0 ? 23 : 56) {
                case 23:
                    {
                        int counter = ʻ + 21;
                        ˊॱ = counter % 128;
                        int position;
                        int extra;
                        resolved: {
                            noExtra: {
                                switch (counter % 2 == 0 ? 0 : 1) {
                                    case 1:
                                        position = start + length - 2 + ॱ;
                                        switch (fromTable != 0 ? 0 : 1) {
                                            case 1:
                                                break noExtra;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        position = (start << length) * 5 >>> ॱ;
                                        if (fromTable != 0) {
                                            break;
                                        }
                                        break noExtra;
                                }
                                extra = 1;
                                break resolved;
                            }
                            extra = 0;
                        }
                        // On the first branch, with the length taken from the table, index starts
                        // at ॱ + start + length - 1, so the length - 1 bytes read below are those
                        // just above the length's own entry, which is never read as a char.
                        int index = extra + position;
                        // The first char comes from ˎ plus firstChar, not from the table, so a
                        // length of 1 reads no table entry for chars.
                        char current = (char) (ˎ + firstChar);
                        builder.append(current);
                        int count = 1;
                        // Each further char is the previous char plus the table byte shifted by
                        // shift and XORed with mask; the index moves one step down each time, so
                        // the table is read backwards from index.
                        while (count < length) {
                            int nextIndex;
                            switch (ˊ != null ? 1 : 0) {
                                case 0:
                                    nextIndex = index - 1;
                                    current = (char) (((short) (((short[]) null)[index] + shift) ^ mask) + current);
                                    break;
                                default:
                                    {
                                        byte[] table = ˊ;
                                        nextIndex = index - 1;
                                        current = (char) (((byte) (table[index] + shift) ^ mask) + current);
                                        break;
                                    }
                            }
                            builder.append(current);
                            count++;
                            index = nextIndex;
                        }
                        break;
                    }
                default:
                    break;
            }
            return builder.toString();
        }

        private int super$hashCode() {
            return super.hashCode();
        }
    }
}
