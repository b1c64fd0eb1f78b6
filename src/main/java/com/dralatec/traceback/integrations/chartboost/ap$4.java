package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.OnValueReceivedListener;

final class ap$4 implements OnValueReceivedListener {
    private ap ॱ;

    ap$4(ap outer) {
        ॱ = outer;
    }

    @Override
    public final void onValueReceived(String response, String value) {
        // Only the value is handed to the outer instance; the response argument is ignored.
        ap.access$6900(ॱ, value);
    }
}
