/*
 * Starts SingularAttribution on Robolectric's paused main looper and reads its private static
 * retryCount by reflection. It checks that a retry happens every 5000 ms while Singular holds no
 * attribution data. It also checks that the first retry after Singular.initialize delivers the
 * data to the game's handler, and that no further retries or deliveries follow.
 */
package com.dralatec.traceback.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.singular.sdk.Singular;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingularAttributionRetryTest {
    private static int retries() throws Exception {
        Field field = SingularAttribution.class.getDeclaredField("retryCount");
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void retriesEvery5sUntilSingularIsInitialized() throws Exception {
        List<JSONObject> received = SingularAttributionTest.registerGameHandler();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        SingularAttribution.start();
        looper.idle();
        // Each pass pins the interval to exactly 5000 ms: 4999 ms after the previous retry the
        // count is unchanged, and one more millisecond raises it. After three passes the count is
        // 3 and nothing has been delivered.
        for (int i = 1; i <= 3; i++) {
            looper.idleFor(Duration.ofMillis(4999));
            assertEquals(i - 1, retries());
            looper.idleFor(Duration.ofMillis(1));
            assertEquals(i, retries());
        }
        assertTrue(received.isEmpty());

        JSONObject data = SingularAttributionTest.attributionData();
        Singular.initialize(data);
        // The fourth retry finds the data and delivers it once. 120 more seconds leave the count
        // at 4, so retrying stops after delivery.
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals(4, retries());
        assertEquals(1, received.size());
        assertEquals(SingularAttribution.toHashMap(data), SingularAttribution.toHashMap(received.get(0)));

        looper.idleFor(Duration.ofSeconds(120));
        assertEquals(4, retries());
        assertEquals(1, received.size());
    }
}
