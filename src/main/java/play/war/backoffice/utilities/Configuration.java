package play.war.backoffice.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import play.war.backoffice.Constants;

/**
 * Singleton over the "backOfficeConfiguration" SharedPreferences file. initialize must run before
 * the other methods.
 */
public class Configuration {
    private static Configuration instance;

    private static String configPrefs = "backOfficeConfiguration";
    private static String EventsURL = "eventsURL";
    private SharedPreferences sharedPrefs;

    public static Configuration getInstance() {
        if(instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    public void initialize(Context context) {
        sharedPrefs = context.getSharedPreferences(configPrefs, Context.MODE_PRIVATE);
    }

    /**
     * Falls back to Constants.HOST_NAME_POST while no URL is stored. Storing null removes the key
     * and restores the fallback.
     */
    public String getEventsURL() {
        String value = sharedPrefs.getString(EventsURL, null);
        if(value == null) {
            value = Constants.HOST_NAME_POST;
        }
        return value;
    }

    public void setEventsURL(String eventsURL) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(EventsURL, eventsURL);
        editor.apply();
    }
}
