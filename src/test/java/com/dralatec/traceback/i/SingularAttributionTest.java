/*
 * Checks that SingularAttribution.start, with Singular already holding attribution data, passes
 * that data once to a handler registered on EventDispatcher, after the main looper runs. The
 * handler registration and the sample data are helpers that SingularAttributionRetryTest also
 * uses.
 */
package com.dralatec.traceback.i;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralatec.traceback.LocalEvent;

import net.singular.sdk.Singular;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingularAttributionTest {
    /** Registers a handler, as the game does, for the event that AttributionHandler dispatches. */
    static List<JSONObject> registerGameHandler() {
        // Collects each JSONObject the handler receives, so tests can count deliveries and compare
        // their contents.
        final List<JSONObject> received = new ArrayList<JSONObject>();
        // The event name is taken from SingularAttribution.decodeString, so the handler is
        // registered under the same name the code dispatches.
        String event = SingularAttribution.decodeString((short) 34, (byte) 64, 365891419, -1363894894).intern();
        EventDispatcher.getInstance().register(event, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                received.add(data);
            }
        });
        return received;
    }

    static JSONObject attributionData() throws Exception {
        return new JSONObject().put("network", "ZooAds").put("campaign", "spring-safari").put("is_organic", "false");
    }

    @Test
    public void startHandsSingularsDataToTheGame() throws Exception {
        JSONObject data = attributionData();
        Singular.initialize(data);
        List<JSONObject> received = registerGameHandler();

        SingularAttribution.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // Both sides go through toHashMap so that they are compared by content, because JSONObject
        // does not define equals by its contents.
        assertEquals(SingularAttribution.toHashMap(data), SingularAttribution.toHashMap(received.get(0)));

        // Sent: the retry asks no more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(1, received.size());
    }
}
