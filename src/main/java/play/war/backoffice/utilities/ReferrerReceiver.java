/*
 * Keeps the install referrer in the "backOfficeReferrer" preferences through static methods that
 * take the Context on each call. setReferrer writes only when the value changes and reports
 * whether it did.
 */
package play.war.backoffice.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the install referrer in preferences.
 */
public class ReferrerReceiver {
    private static final String PREFS = "backOfficeReferrer";
    private static final String REFERRER = "referrer";

    /**
     * @return true when the kept referrer changed
     */
    public static synchronized boolean setReferrer(Context context, String referrer) {
        // The read, the comparison and the write all run under the class lock, so two concurrent
        // setReferrer calls cannot both see the old value and both report a change.
        String old = getReferrer(context);
        if(old == null ? referrer == null : old.equals(referrer)) {
            return false;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(REFERRER, referrer).commit();
        return true;
    }

    public static String getReferrer(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REFERRER, null);
    }
}
