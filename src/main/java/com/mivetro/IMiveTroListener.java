/*
 * Callbacks through which the SDK tells the host about each stage of banner, interstitial and
 * video ads, every one keyed by the placement id it concerns.
 */
package com.mivetro;

/**
 * Callbacks of the SDK to the host. InvokeListenerMethods calls them on the main thread.
 */
public interface IMiveTroListener {

    void shouldRequestBanner(String placementId);

    void didFailToLoadBanner(String placementId, Exception exception);

    void shouldDisplayBanner(String placementId);

    void didDisplayBanner(String placementId);

    void didCloseBanner(String placementId);

    void didClickBanner(String placementId);

    void interstitialDidCache(String placementId);

    /**
     * InterstitialManager calls this after it has dropped the failed controller. The error is an
     * AdError, whereas banner failures carry an Exception.
     */
    void interstitialDidFailToLoad(String placementId, AdError error);

    void interstitialWindowWillDisplay(String placementId);

    void interstitialWindowDidDisplay(String placementId);

    void interstitialWindowWillClose(String placementId);

    void interstitialWindowDidClose(String placementId);

    void interstitialDidClick(String placementId);

    void interstitialReceiveReward(String placementId);

    void videoDidFailToLoad(String placementId, AdError error);

    void videoDidCache(String placementId);

    void videoWindowWillDisplay(String placementId);

    void videoWindowDidDisplay(String placementId);

    void videoDidDismiss(String placementId);

    void videoWindowWillClose(String placementId);

    void videoWindowDidClose(String placementId);

    void videoPostViewDidClick(String placementId);

    void videoReceiveReward(String placementId);
}
