/*
 * Fetches Singular attribution data on the main thread. start posts one request and then a retry
 * loop that requests again every 5 s while the SDK has been reached and AttributionHandler has not
 * yet marked the data sent. requestAttribution reads a boolean field of the Singular class by
 * reflection to learn whether the SDK is ready, sets started, and asks for attribution only when
 * that field is true. The static flags sent, started and retryCount are shared by this class, its
 * posted runnables and AttributionHandler. decodeString rebuilds text from the encoded byte table
 * for event names and error reports.
 */
package com.dralatec.traceback.i;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import net.singular.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;

public final class SingularAttribution {
    private static int seedA;
    private static int seedB;
    private static int seedC;
    private static byte[] encodedBytes;
    private static int stateA;
    private static int stateB;
    /**
     * AttributionHandler sets this once the data is dispatched, which is why it is
     * package-private.
     */
    static boolean sent;
    /**
     * Set when requestAttribution reads the SDK flag without throwing; the retry loop keeps going
     * only while this is true.
     */
    private static boolean started;
    /**
     * Counts retries only, not the first request; the loop stops reposting at 20.
     */
    private static int retryCount;

    static {
        seedA = 1363894955;
        seedB = 114;
        seedC = -365891304;
        encodedBytes = new byte[]{(byte) -88, (byte) -92, (byte) 59, (byte) -82, (byte) 72, (byte) -108, (byte) 48, (byte) 55, (byte) -86, (byte) 59, (byte) 94, (byte) -116, (byte) 74, (byte) -82, (byte) -84, (byte) 51, (byte) -94, (byte) 62, (byte) 75, (byte) 104, (byte) -124, (byte) -82, (byte) -92, (byte) -93, (byte) 57, (byte) -91, (byte) -87, (byte) -96, (byte) -86, (byte) 1, (byte) 120, (byte) 66, (byte) -75, (byte) 25, (byte) 27, (byte) -94, (byte) 13, (byte) -87, (byte) -70, (byte) -41, (byte) 77, (byte) 13, (byte) -87, (byte) 25, (byte) -92, (byte) -93, (byte) 18, (byte) 107, (byte) 66, (byte) -89, (byte) 17, (byte) -92, (byte) -63, (byte) -106, (byte) 25, (byte) 125, (byte) 127, (byte) 22, (byte) -127, (byte) 13, (byte) 30, (byte) -112, (byte) -110};
        byte b = (byte) 1;
        stateB = b;
        sent = false;
        started = false;
        retryCount = 0;
        stateA = 0;
    }

    public static void start() {
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                SingularAttribution.requestAttribution();
                SingularAttribution.scheduleRetry();
            }
        });
    }

    public static void scheduleRetry() {
        // The first retry comes 5 s after start's request. If started is still false or sent is
        // true when a run fires, nothing is reposted and the loop ends for good.
        new Handler(Looper.getMainLooper()).postDelayed(new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (SingularAttribution.started && !SingularAttribution.sent) {
                    try {
                        SingularAttribution.retryCount = SingularAttribution.retryCount + 1;
                        SingularAttribution.requestAttribution();
                    } finally {
                        // Reposts after every try, one try every 5 s, capped at 20 tries (about
                        // 100 s). Once the data is sent, the next run does nothing.
                        if (SingularAttribution.retryCount < 20) {
                            // new Handler() binds to the running thread's looper, which is the
                            // main looper here because this runnable was posted there.
                            new Handler().postDelayed(this, 5000L);
                        }
                    }
                }
            }
        }, 5000L);
    }

    /**
     * Copies each key with its value as a string. A JSONException from getString drops the whole
     * map and returns null, which handle passes on as is.
     */
    static HashMap<String, String> toHashMap(JSONObject properties) {
        try {
            HashMap<String, String> retMap = new HashMap();
            Iterator<String> it = properties.keys();
            while (it.hasNext()) {
                String k = it.next();
                retMap.put(k, properties.getString(k));
            }
            return retMap;
        } catch (JSONException e) {
            return null;
        }
    }

    // Decodes an obfuscated string from the encoded byte table.
    static String decodeString(short j, byte keyId, int len, int keyValue) {
        StringBuilder result = new StringBuilder();
        // With seedB fixed at 114, byteCount starts at -1. That takes the keyed branch, which
        // reads the real length from the byte table at seedA + keyValue.
        int byteCount = seedB - 115;
        boolean keyed;
        if (byteCount == -1) {
            stateB = (stateA + 29) % 128;
            keyed = true;
        } else {
            keyed = false;
        }
        if (keyed) {
            stateB = (stateA + 41) % 128;
            if (encodedBytes != null) {
                byteCount = (byte) (encodedBytes[seedA + keyValue] + seedB);
            } else {
                byteCount = (short) (((short[]) null)[seedA + keyValue] + seedB);
            }
        }
        // A length of zero or less gives an empty string. Otherwise the first char is seedC + len,
        // and each following char is the previous char plus the shifted, xored byte at a falling
        // index, so every char depends on all the chars before it.
        if (byteCount > 0) {
            stateA = (stateB + 43) % 128;
            int index = keyValue + byteCount - 2 + seedA + (keyed ? 1 : 0);
            char keyChar = (char) (seedC + len);
            result.append(keyChar);
            for (int n = 1; n < byteCount; n++) {
                if (encodedBytes != null) {
                    stateB = (stateA + 59) % 128;
                    keyChar = (char) (((byte) (encodedBytes[index] + j) ^ keyId) + keyChar);
                } else {
                    keyChar = (char) (((short) (((short[]) null)[index] + j) ^ keyId) + keyChar);
                }
                result.append(keyChar);
                index--;
            }
        }
        return result.toString();
    }

    static void requestAttribution() {
        try {
            // Field.get ignores its argument only for a static field. If the first boolean field
            // is an instance field, get throws and the catch reports the error.
            Field field = IntegrationUtils.getFirstFieldOfType(Singular.class, Boolean.TYPE);
            field.setAccessible(true);
            boolean initialized = (Boolean) field.get(field.getName());
            // started is set whether or not the SDK is ready, so the retry loop keeps polling
            // until the flag turns true or 20 retries pass.
            started = true;
            if (initialized) {
                Singular.getAttributionData(new AttributionHandler());
            }
        } catch (Throwable e) {
            // Reflection and SDK errors go to the integration error channel with three encoded
            // strings. If the very first request fails before started is set, the retry loop's
            // first run sees started false and stops.
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 17, (byte) 74, 365891387, -1363894955).intern(),
                    decodeString((short) 36, (byte) -56, 365891373, -1363894929).intern(),
                    decodeString((short) 56, (byte) 64, 365891387, -1363894902).intern(), e);
        }
    }
}
