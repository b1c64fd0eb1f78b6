// Stand-in for the Singular SDK (an attribution service). Only what the project uses: SingularAttribution
// reads the first declared boolean field by reflection as the "initialized" flag, and asks for the
// attribution data with getAttributionData. The host initializes it with the data it will report.
package net.singular.sdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Singular {
    // Must stay the first boolean field: SingularAttribution reads it as the initialized flag.
    private static boolean initialized;
    private static JSONObject attributionData;

    /** The host's way in: from now on Singular is initialized and reports this attribution data. */
    public static void initialize(JSONObject data) {
        attributionData = data;
        initialized = true;
    }

    /** Hands the attribution data to the handler on the main thread, as the service's callback would arrive. */
    public static void getAttributionData(final AttributionDataHandler handler) {
        System.out.println("Singular.getAttributionData: " + attributionData);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.handle(attributionData);
            }
        });
    }
}
