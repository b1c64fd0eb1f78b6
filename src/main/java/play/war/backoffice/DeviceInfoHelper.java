/*
 * Gathers the identifiers and device and app properties that events carry. The constructor only
 * stores its arguments; initialize must run before randomUID, installUID, advertisingId or
 * limitAdTracking return real values, since it opens the preferences, loads or creates both UIDs
 * and queries the advertising id. Most other getters ask Android, the option storage or the
 * referrer receiver again on each call. Only the game user id is guarded by synchronization.
 */
package play.war.backoffice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.ReferrerReceiver;
import play.war.backoffice.utilities.SDKVersion;

/**
 * Device and app data that the events carry. initialize reads what is slow to get (it runs on the
 * BackOffice executor); the other getters ask Android when called.
 */
public class DeviceInfoHelper {
    /**
     * Preference keys under which the two persistent UIDs are stored.
     */
    private static final String RANDOM_UID = "randomUID";
    private static final String INSTALL_UID = "installUID";

    private Context context;
    private OptionStorage optionStorage;
    private SharedPreferences sharedPref;
    private String appId;
    private String gameUserId;
    private String randomUID;
    private String installUID;
    private String advertisingId;
    private boolean limitAdTracking;

    // The values last sent, which EventSender compares to decide what UpdateSetting carries.
    public String sendedGameUserId;
    public String sendedPushNotification;
    public String sendedReferrer;
    public String sendedTrackerId;

    public DeviceInfoHelper(Context context, OptionStorage optionStorage, String appId, String gameUserId) {
        this.context = context;
        this.optionStorage = optionStorage;
        this.appId = appId;
        this.gameUserId = gameUserId;
    }

    public void initialize() {
        // Both UIDs live in this private preferences file, so they persist across app restarts.
        sharedPref = context.getSharedPreferences("backOfficeDevice", Context.MODE_PRIVATE);
        randomUID = keptUID(RANDOM_UID);
        installUID = keptUID(INSTALL_UID);
        // Runs last because it may block; if it fails, advertisingId stays null and
        // limitAdTracking stays false.
        readAdvertisingInfo();
    }

    /**
     * @return true when the id changed
     */
    public synchronized boolean setGameUserId(String gameUserId) {
        // Null-safe comparison: null to null, or "a" to "a", counts as unchanged and returns false
        // without writing.
        if(this.gameUserId == null ? gameUserId == null : this.gameUserId.equals(gameUserId)) {
            return false;
        }
        this.gameUserId = gameUserId;
        return true;
    }

    /**
     * Synchronized with the setter so a reader on another thread sees the latest id.
     */
    public synchronized String getGameUserId() {
        return gameUserId;
    }

    public String appId() {
        return appId;
    }

    public int platformId() {
        return Constants.PLATFORM_ID;
    }

    public String randomUID() {
        return randomUID;
    }

    public String installUID() {
        return installUID;
    }

    public String clientVersion() {
        try {
            // The versionName of this app's own package; any lookup failure gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][clientVersion] Error = " + e.getMessage());
            return null;
        }
    }

    public String SDKVersion() {
        return SDKVersion.VERSION;
    }

    public int clientTimestamp() {
        // Milliseconds divided by 1000 and truncated, so 5999 ms gives 5.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String OSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Width and height come from the app resources' display metrics at call time, in pixels.
     */
    public int dimensionX() {
        return displayMetrics().widthPixels;
    }

    public int dimensionY() {
        return displayMetrics().heightPixels;
    }

    /**
     * Total memory in megabytes.
     */
    public int ramSize() {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // totalMem is in bytes; dividing by 1,048,576 truncates, so 3,221,225,472 bytes gives
            // 3072. Any failure gives 0.
            return (int) (memoryInfo.totalMem / (1024 * 1024));
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][ramSize] Error = " + e.getMessage());
            return 0;
        }
    }

    /**
     * The hardware name Android reports; the GL renderer's name would need a GL context.
     */
    public String GPUType() {
        return Build.HARDWARE;
    }

    public String language() {
        return Locale.getDefault().getLanguage();
    }

    public String bundleId() {
        return context.getPackageName();
    }

    /**
     * Null where the app may not read the Wi-Fi state.
     */
    public String MACAddress() {
        try {
            // Goes through the application context to get the Wi-Fi service; any exception,
            // including a missing permission, ends in null.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][MACAddress] Error = " + e.getMessage());
            return null;
        }
    }

    public boolean limitAdTracking() {
        // False until initialize reads it, and stays false if that read fails.
        return limitAdTracking;
    }

    /**
     * Null where the device offers no advertising id.
     */
    public String advertisingId() {
        return advertisingId;
    }

    public String pushToken() {
        // Push token and tracker id are read from OptionStorage on each call, so they reflect its
        // latest stored values.
        return optionStorage.getPushToken();
    }

    public String trackerId() {
        return optionStorage.getTrackerId();
    }

    public String referrer() {
        return ReferrerReceiver.getReferrer(context);
    }

    public String clientPackageName() {
        return context.getPackageName();
    }

    private DisplayMetrics displayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Made once as "<epoch seconds>-<random UUID>" and then kept.
     */
    private String keptUID(String key) {
        String uid = sharedPref.getString(key, null);
        if(uid == null) {
            uid = System.currentTimeMillis() / 1000 + "-" + UUID.randomUUID().toString();
            // commit writes synchronously, so the new UID is stored before initialize moves on;
            // later calls read it instead of making a new one.
            sharedPref.edit().putString(key, uid).commit();
        }
        return uid;
    }

    /**
     * Asks Google Play services, when the app has them, for the advertising id. It blocks, so it
     * must not run on the main thread.
     */
    private void readAdvertisingInfo() {
        try {
            // Reflection avoids a compile-time dependency on Play services; when the class is
            // absent, ClassNotFoundException lands in the catch below.
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            advertisingId = (String) info.getClass().getMethod("getId").invoke(info);
            // The reflected call returns a boxed Boolean that is unboxed here; if getId succeeded
            // but this fails, advertisingId is already set while limitAdTracking keeps false.
            limitAdTracking = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][readAdvertisingInfo] No advertising id: " + e);
        }
    }
}
