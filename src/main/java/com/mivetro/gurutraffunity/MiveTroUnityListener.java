/*
 * Turns MiveTro ad callbacks into Unity messages. Each interstitial and video callback calls
 * UnitySendMessage on the object named by unityObjectName. The method name is the callback name
 * plus "Event", and the argument is the placement id. The two failure callbacks append a newline
 * and the error's enum ordinal, so the Unity side receives the id and the code in one string. The
 * banner callbacks have empty bodies, so no banner event is sent to Unity.
 */
package com.mivetro.gurutraffunity;

import com.mivetro.AdError;
import com.mivetro.IMiveTroListener;
import com.unity3d.player.UnityPlayer;

public class MiveTroUnityListener implements IMiveTroListener {

    /**
     * Name of the Unity GameObject that receives every message. It must match the name of the
     * receiving object in the scene, or the handlers there are not reached.
     */
    private static String unityObjectName = "MiveTro";

    /**
     * Like the other banner callbacks, this is empty, so banner events are dropped rather than
     * relayed.
     */
    @Override
    public void shouldRequestBanner(String placementId) {

    }

    @Override
    public void didFailToLoadBanner(String placementId, Exception exception) {

    }

    @Override
    public void shouldDisplayBanner(String placementId) {

    }

    @Override
    public void didDisplayBanner(String placementId) {

    }

    @Override
    public void didCloseBanner(String placementId) {

    }

    @Override
    public void didClickBanner(String placementId) {

    }

    @Override
    public void interstitialDidCache(String placementId) {
        sentMessage("interstitialDidCacheEvent", placementId);
    }

    @Override
    public void interstitialDidFailToLoad(String placementId, AdError error) {
        // The ordinal is the constant's position in AdError, so reordering the AdError constants
        // changes the codes Unity sees. For placement "p1" and the first constant, the message is
        // "p1\n0".
        int errorCode = error.ordinal();
        sentMessage("interstitialDidFailToLoadEvent", placementId + "\n" + errorCode);
    }

    @Override
    public void interstitialWindowWillDisplay(String placementId) {
        sentMessage("interstitialWindowWillDisplayEvent", placementId);
    }

    @Override
    public void interstitialWindowDidDisplay(String placementId) {
        sentMessage("interstitialWindowDidDisplayEvent", placementId);
    }

    @Override
    public void interstitialWindowWillClose(String placementId) {
        sentMessage("interstitialWindowWillCloseEvent", placementId);
    }

    @Override
    public void interstitialWindowDidClose(String placementId) {
        sentMessage("interstitialWindowDidCloseEvent", placementId);
    }

    @Override
    public void interstitialDidClick(String placementId) {
        sentMessage("interstitialDidClickEvent", placementId);
    }

    @Override
    public void interstitialReceiveReward(String placementId) {
        sentMessage("interstitialReceiveRewardEvent", placementId);
    }

    @Override
    public void videoDidFailToLoad(String placementId, AdError error) {
        int errorCode = error.ordinal();
        sentMessage("videoDidFailToLoadEvent", placementId + "\n" + errorCode);
    }

    @Override
    public void videoDidCache(String placementId) {
        sentMessage("videoDidCacheEvent", placementId);
    }

    @Override
    public void videoWindowWillDisplay(String placementId) {
        sentMessage("videoWindowWillDisplayEvent", placementId);
    }

    @Override
    public void videoWindowDidDisplay(String placementId) {
        sentMessage("videoWindowDidDisplayEvent", placementId);
    }

    @Override
    public void videoDidDismiss(String placementId) {
        sentMessage("videoDidDismissEvent", placementId);
    }

    @Override
    public void videoWindowWillClose(String placementId) {
        sentMessage("videoWindowWillCloseEvent", placementId);
    }

    @Override
    public void videoWindowDidClose(String placementId) {
        sentMessage("videoWindowDidCloseEvent", placementId);
    }

    @Override
    public void videoPostViewDidClick(String placementId) {
        sentMessage("videoPostViewDidClickEvent", placementId);
    }

    @Override
    public void videoReceiveReward(String placementId) {
        sentMessage("videoReceiveRewardEvent", placementId);
    }


    /**
     * Sends one string to the named Unity object. Every payload is a single string, which is why
     * failure details are joined to the placement id with a newline.
     */
    private void sentMessage(String method, String value)
    {
        UnityPlayer.UnitySendMessage(unityObjectName, method, value);
    }
}
