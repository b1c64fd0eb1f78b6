/*
 * Stores the SDK's string settings in a private SharedPreferences file behind a lazily created
 * singleton. It also answers questions about orientation and network type from the same context.
 * initialize must run before any other method, since each one uses the preferences or context set
 * there. Setters write with apply, so a new value can be read at once while the disk write
 * finishes in the background.
 */
package com.mivetro.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;

import java.util.UUID;

public class Configuration {
    private static Configuration instance;

    private Context context;
    private static String configPrefs = "configuration";
    private SharedPreferences sharedPrefs;

    /**
     * These strings are the keys on disk; renaming one leaves values saved under the old key
     * unread.
     */
    private static String RandomUID = "randomUID";
    private static String AppIdKey = "appId";
    private static String CloseButtonKey = "closeButton";
    private static String SoundOnButtonKey = "soundOnButton";
    private static String SoundOffButtonKey = "soundOfButton";
    private static String ServerURL = "serverURL";
    private static String AppUserId = "appuserId";

    public static Configuration getInstance()
    {
        if(instance == null)
        {
            instance = new Configuration();
        }

        return instance;
    }

    public void initialize(Context c)
    {
        context = c;
        sharedPrefs = context.getSharedPreferences(configPrefs, Context.MODE_PRIVATE);
    }

    /**
     * Generated on the first call and persisted, so later calls return the same value until the
     * preferences are cleared.
     */
    public String getRandomUID()
    {
        String uid = sharedPrefs.getString(RandomUID, null);
        if(uid == null)
        {
            uid = generateNewUID();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(RandomUID, uid);
            editor.apply();
        }

        return uid;
    }

    /**
     * Null until setAppId stores a value; the button URL getters below behave the same way.
     */
    public String getAppID()
    {
        return sharedPrefs.getString(AppIdKey, null);
    }

    public void setAppId(String appId)
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(AppIdKey, appId);
        editor.apply();
    }

    public String getCloseButtonURL()
    {
        return sharedPrefs.getString(CloseButtonKey, null);
    }

    public void setCloseButtonURL(String buttonUrl)
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(CloseButtonKey, buttonUrl);
        editor.apply();
    }

    public String getSoundOnButtonURL()
    {
        return sharedPrefs.getString(SoundOnButtonKey, null);
    }

    public void setSoundOnButtonURL(String buttonUrl)
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(SoundOnButtonKey, buttonUrl);
        editor.apply();
    }

    public String getSoundOffButtonURL()
    {
        return sharedPrefs.getString(SoundOffButtonKey, null);
    }

    public void setSoundOffButtonURL(String buttonUrl)
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(SoundOffButtonKey, buttonUrl);
        editor.apply();
    }

    /**
     * Falls back to Constants.HostUrl when nothing is stored. Because putString with null removes
     * the key, setServerURL(null) also restores the fallback.
     */
    public String getServerURL()
    {
        String value = sharedPrefs.getString(ServerURL, null);
        if(value == null)
        {
            value = Constants.HostUrl;
        }

        return value;
    }

    public void setServerURL(String serverURL)
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(ServerURL, serverURL);
        editor.apply();
    }

    public void setAppUserId(String appUserId)
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(AppUserId, appUserId);
        editor.apply();

        Profiling.setGameUserId(appUserId);
    }

    public String getAppUserId()
    {
        return sharedPrefs.getString(AppUserId, null);
    }

    /**
     * Returns one of the android.content.res.Configuration.ORIENTATION_ constants for the context
     * given to initialize.
     */
    public int getCurrentOrientation()
    {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * True only when there is an active network that is connected or connecting and of mobile
     * type. Any exception, such as a SecurityException when the network-state permission is
     * absent, yields false.
     */
    public boolean isMobileNetwork()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            return isConnected && (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * The result is whole seconds since the epoch, a dash, then a random UUID, in the form
     * "<seconds>-xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx".
     */
    private String generateNewUID()
    {
        String uid = UUID.randomUUID().toString();
        String timestamp = "" + (System.currentTimeMillis()/1000);

        return timestamp + "-" + uid;
    }
}
