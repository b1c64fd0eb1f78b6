package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class ap$5 extends LocalEvent {
    private ap ˎ;

    ap$5(ap outer) {
        super();
        ˎ = outer;
    }

    @Override
    public final void onEvent(JSONObject data, Object... params) {
        // Only the event data reaches the outer instance; any extra params are dropped.
        ap.access$7800(ˎ, data);
    }
}
