package play.war.backoffice.net.requests;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Numbers the events: a counter kept in preferences, one more on each call, starting at 1.
 */
public class OrderId {
    private static final String ORDER = "order";
    private static SharedPreferences sharedPref;

    public static synchronized void initialize(Context context) {
        sharedPref = context.getSharedPreferences("backOfficeOrder", Context.MODE_PRIVATE);
    }

    public static synchronized int nextOrder() {
        int order = sharedPref.getInt(ORDER, 0) + 1;
        sharedPref.edit().putInt(ORDER, order).commit();
        return order;
    }
}
