/*
 * Holds the SDK's shared settings as mutable static fields: service endpoints, a version string,
 * byte sizes for cache, reserved free space and video buffering, two delay values, and key
 * strings. None are final, so any code can reassign them at runtime.
 */
package com.mivetro.constants;

public class Constants {
    public static String HostUrl = "https://ads-service.example/HandleRequestV3.php";
    public static String ProfilingUrl = "https://ads-service.example/ProfilingEvent.php";
    public static String SDKVersion = "0.0.14";
    /**
     * 30 * 1024 * 1024 is 31,457,280 bytes, computed as an int and then widened to long.
     */
    public static long ReservedFreeSpace = 30 * 1024 * 1024;
    public static String InitializationSuffix = "initialization/";
    public static String InterstitialSuffix = "getInterstitial/";
    public static String VideoSuffix = "getVideo/";
    public static int DelayRepeatRequest = 5000;
    public static int AdditionTimeForShowCloseButton = 5000;

    public static String CacheDirectory = "MiveTro";
    public static float VideoBufferPercent = 0.15f;
    public static int DefaultVideoBufferSize = 300 * 1024;
    public static String FileName = "fileName";

    public static int MaxCacheSize = 30 * 1024 * 1024;

    public static int MinAndroidVersion = 16;

    public static String OrientationKey = "orientationKey";

    public static float UIPadding = 5f;

}
