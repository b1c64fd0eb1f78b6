/*
 * Keeps the tracker id and the push token in the "backOfficeOptions" preferences. Both setters go
 * through set, which writes only when the value differs from the stored one, so the boolean result
 * tells callers whether anything changed.
 */
package play.war.backoffice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tracker id and push token, kept in preferences.
 */
public class OptionStorage {
    private static final String TRACKER_ID = "trackerId";
    private static final String PUSH_TOKEN = "pushToken";

    private SharedPreferences sharedPref;

    public OptionStorage(Context context) {
        sharedPref = context.getSharedPreferences("backOfficeOptions", Context.MODE_PRIVATE);
    }

    public String getTrackerId() {
        return sharedPref.getString(TRACKER_ID, null);
    }

    /**
     * @return true when the kept value changed
     */
    public boolean setTrackerId(String trackerId) {
        return set(TRACKER_ID, trackerId);
    }

    public String getPushToken() {
        return sharedPref.getString(PUSH_TOKEN, null);
    }

    public boolean setPushToken(String token) {
        return set(PUSH_TOKEN, token);
    }

    /**
     * Compares null-safely: a stored null and a new null count as no change. commit writes before
     * returning, so a true result means the new value is already stored.
     */
    private boolean set(String key, String value) {
        String old = sharedPref.getString(key, null);
        if(old == null ? value == null : old.equals(value)) {
            return false;
        }
        sharedPref.edit().putString(key, value).commit();
        return true;
    }
}
