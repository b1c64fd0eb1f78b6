/*
 * Receives attribution data from the Singular SDK callback. It turns the JSON object into a string
 * map and passes it to the event dispatcher under an encoded event name, then sets
 * SingularAttribution.sent so the retry loop there stops requesting. On any failure it sends the
 * error to the error reporter with two encoded strings instead. decodeIntString turns int arrays
 * back into text by block-deciphering them against a copy of keyTable.
 */
package com.dralatec.traceback.i;

import net.singular.sdk.AttributionDataHandler;

import org.json.JSONObject;

final class AttributionHandler implements AttributionDataHandler {
    private static int[] keyTable = new int[]{1015961556, 1312276804, -1615318273, 1431443241, -1437967566, -227813917, 1366661166, -2126046145, -1338417448, 1926448123, 33744950, -337859245, -785503874, -427992954, 316765516, -1550944356, 173695994, -2014675181};

    AttributionHandler() {
    }

    public final void handle(JSONObject jsonObject) {
        try {
            EventDispatcher.getInstance().dispatch(SingularAttribution.decodeString((short) 34, (byte) 64, 365891419, -1363894894).intern(), SingularAttribution.toHashMap(jsonObject), null);
            // This is set only after dispatch returns without throwing, so a failed dispatch
            // leaves sent false and SingularAttribution keeps retrying.
            SingularAttribution.sent = true;
        } catch (Throwable e) {
            ErrorReporter.report(decodeIntString(new int[]{170641195, 889618496, -794426416, 2011243751, -513681576, 2107417013, -1011570703, -1031640971, 349401262, -1097378094, -898263460, 413836500, 880076798, -965875885}, 26).intern(), decodeIntString(new int[]{-1053686122, -411759926, 1076409678, -1256967134, 177596921, 235986043, -460124014, 1387914591, 1323445638, -433863389, 200753852, 127583137, 1683834754, 1449773996, 507788358, 138034704}, 31).intern(), e, false);
        }
    }

    /**
     * Each int holds two chars, high half first. The loop takes two ints at a time, deciphers the
     * four chars in place, writes them from index i*2, and finally trims the result to strLen; for
     * example, 14 ints give 28 chars, cut to 26. The array length must be even, or
     * encodedIntArray[i + 1] runs past the end.
     */
    private static String decodeIntString(int[] encodedIntArray, int strLen) {
        int i = 0;
        char[] tmp = new char[4];
        char[] encodedCharArray = new char[(encodedIntArray.length << 1)];
        // The table is cloned on each call, so whatever decipherBlock does to ktab stays local to
        // that call.
        int[] ktab = (int[]) keyTable.clone();
        while (true) {
            switch (i < encodedIntArray.length ? (byte) 0 : (byte) 1) {
                case (byte) 1:
                    return new String(encodedCharArray, 0, strLen);
                default:
                    tmp[0] = (char) (encodedIntArray[i] >>> 16);
                    tmp[1] = (char) encodedIntArray[i];
                    tmp[2] = (char) (encodedIntArray[i + 1] >>> 16);
                    tmp[3] = (char) encodedIntArray[i + 1];
                    IntBlockCipher.decipherBlock(tmp, ktab);
                    encodedCharArray[i << 1] = tmp[0];
                    encodedCharArray[(i << 1) + 1] = tmp[1];
                    encodedCharArray[(i << 1) + 2] = tmp[2];
                    encodedCharArray[(i << 1) + 3] = tmp[3];
                    i += 2;
                    break;
            }
        }
    }
}
