/*
 * Gives Unity a set of static methods to call, and each one passes its arguments unchanged to the
 * matching MiveTro static method. initialize also installs a MiveTroUnityListener, so ad callbacks
 * are sent back to Unity, and it hands MiveTro Unity's current activity.
 */
package com.mivetro.gurutraffunity;

import com.mivetro.MiveTro;
import com.unity3d.player.UnityPlayer;

/**
 * Static entry points that pass each call unchanged to MiveTro.
 */
public class MiveTroUnity {

    private static MiveTroUnity instance;

    /**
     * Returns the stored instance, or else a new one whose constructor stores itself in instance,
     * so the next call reuses it.
     */
    private static MiveTroUnity getInstance()
    {
        return instance != null ? instance : new MiveTroUnity();
    }

    private MiveTroUnity() {
        instance = this;
    }

    public static void initialize(String appId)
    {
        // The listener is set before initialize, so any callback MiveTro raises from that call
        // onward already reaches Unity.
        MiveTro.setListener(new MiveTroUnityListener());
        MiveTro.initialize(UnityPlayer.currentActivity, appId);
    }

    public static void cacheInterstitial(String placementId) {
        MiveTro.cacheInterstitial(placementId);
    }

    public static boolean isReadyInterstitial(String placementId)
    {
        return MiveTro.isReadyInterstitial(placementId);
    }

    public static void showInterstitial(String placementId)
    {
        MiveTro.showInterstitial(placementId);
    }

    public static void cacheVideo(String placementId)
    {
        MiveTro.cacheVideo(placementId);
    }

    public static boolean isReadyVideo(String placementId)
    {
        return MiveTro.isReadyVideo(placementId);
    }

    public static void showVideo(String placementId)
    {
        MiveTro.showVideo(placementId);
    }

    public static void eventPurchase(double purchasePrice, String currency, String receipt, String signature)
    {
        MiveTro.eventPurchase(purchasePrice, currency, receipt, signature);
    }

    public static void setLogEnable(boolean enableLogs)
    {
        MiveTro.setLogEnable(enableLogs);
    }

    public static void setAppUserId(String appUserId) { MiveTro.setAppUserId(appUserId); }
}
