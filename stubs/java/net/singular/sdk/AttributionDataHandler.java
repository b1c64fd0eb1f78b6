// Stand-in for the Singular SDK's callback for attribution data (see Singular.java).
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {
    void handle(JSONObject attributionData);
}
