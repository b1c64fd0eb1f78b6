/*
 * Runs an interstitial placement through MiveTroUnity against the server from Host.startAdSdk.
 * Caching makes the placement ready. Showing it opens PostVideoActivity, sends startWatchingAd
 * with the interstitial ad type and fires the display events to Unity. Tapping the image sends
 * clickAd and opens the advertiser's link, and the close button fires the close events and
 * finishes the activity. A refused placement fails to load instead.
 */
package com.mivetro.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.mivetro.R;
import com.mivetro.constants.AdType;
import com.mivetro.gurutraffunity.MiveTroUnity;
import com.mivetro.video.postvideo.PostVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubs.StubServer;
import support.Host;

/**
 * Interstitial ads from Unity's side: MiveTroUnity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.startAdSdk("app-interstitial");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cacheShowClickAndClose() {
        MiveTroUnity.cacheInterstitial("inter");
        Host.waitForUnity("interstitialDidCacheEvent", "inter");
        assertTrue(MiveTroUnity.isReadyInterstitial("inter"));

        MiveTroUnity.showInterstitial("inter");
        PostVideoActivity post = Host.launchStarted(PostVideoActivity.class);
        Host.waitForUnity("interstitialWindowWillDisplayEvent", "inter");
        Host.waitForUnity("interstitialWindowDidDisplayEvent", "inter");
        // Showing uses up the cached ad, so the placement is no longer ready.
        assertFalse(MiveTroUnity.isReadyInterstitial("inter"));
        Host.waitForRequests(server, "startWatchingAd", 1);
        // The ad type is sent as the enum's ordinal. Because optInt defaults to -1, which no
        // ordinal equals, a missing field fails the check.
        assertEquals(AdType.Interstitial.ordinal(), server.requests("startWatchingAd").get(0).json.optInt("adType", -1));
        ImageView image = (ImageView) post.findViewById(R.id.fullScreenImageButton);
        // A drawable on the image button shows the ad image was loaded before the click.
        assertNotNull(image.getDrawable());

        image.performClick();
        Host.waitForUnity("interstitialDidClickEvent", "inter");
        StubServer.Request click = server.requests("clickAd").get(0);
        assertEquals(AdType.Interstitial.ordinal(), click.json.optInt("adType", -1));
        assertEquals("https://advertiser.example/inter", Host.waitForBrowser().getDataString());

        post.findViewById(R.id.closeButton).performClick();
        Host.waitForUnity("interstitialWindowWillCloseEvent", "inter");
        Host.waitForUnity("interstitialWindowDidCloseEvent", "inter");
        assertTrue(post.isFinishing());
    }

    @Test
    public void refusedPlacementFailsToLoad() {
        server.refusePlacement("refused");
        MiveTroUnity.cacheInterstitial("refused");
        // The failure event carries the placement name on its first line, with a second line after
        // it, and the placement is left not ready.
        Host.waitForUnity("interstitialDidFailToLoadEvent", "refused\n1");
        assertFalse(MiveTroUnity.isReadyInterstitial("refused"));
    }
}
