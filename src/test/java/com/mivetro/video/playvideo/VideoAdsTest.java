/*
 * Plays video ads as Unity would drive them. MiveTroUnity calls go to the StubServer, the
 * activities the SDK starts are created through Host.launchStarted, and outcomes are read back as
 * Unity messages and server requests. setUp uses Host.startAdSdk, so each test begins with a fresh
 * server, a cleared message list and an initialized SDK. Playback time follows the main looper's
 * clock, which idleFor advances. The skip and reward checks therefore depend on simulated time,
 * not wall time.
 */
package com.mivetro.video.playvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Surface;
import android.widget.ImageView;

import com.mivetro.R;
import com.mivetro.gurutraffunity.MiveTroUnity;
import com.mivetro.ui.SkipButton;
import com.mivetro.video.postvideo.PostVideoActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;

import stubs.StubServer;
import support.Host;

/**
 * Video ads from Unity's side: MiveTroUnity against the stand-in server, with the player stand-in
 * playing 10 s by Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.startAdSdk("app-video");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cachePlaySkipClickAndClose() {
        MiveTroUnity.cacheVideo("main");
        Host.waitForUnity("videoDidCacheEvent", "main");
        // Only after videoDidCacheEvent for the placement is the video reported ready.
        assertTrue(MiveTroUnity.isReadyVideo("main"));

        MiveTroUnity.showVideo("main");
        ExoVideoActivity video = Host.launchStarted(ExoVideoActivity.class);
        Host.waitForUnity("videoWindowWillDisplayEvent", "main");
        Host.waitForUnity("videoWindowDidDisplayEvent", "main");
        // Showing the ad sends one startWatchingAd request to the server.
        Host.waitForRequests(server, "startWatchingAd", 1);

        // The server's skipVideo is 3 s: the button turns ready once the video has played 3 s.
        SkipButton skip = (SkipButton) video.findViewById(R.id.skipButton);
        float played = 0;
        // Advances looper time in 100 ms steps, at most 50 of them (5 s), recording the playback
        // time before each step. The loop stops after the first step that makes the button ready,
        // so played holds the time just before crossing 3 s, about 2.9 to 3.0; hence the 2.8 to
        // 3.1 window.
        for (int i = 0; i < 50 && !skip.isReady(); i++) {
            played = video.getCurrentTime();
            idleFor(100);
        }
        assertTrue(skip.isReady());
        assertTrue(played > 2.8f && played < 3.1f);
        skip.performClick();

        // Skipping starts the post view, which the test waits for and creates. Its full-screen
        // image must already hold a drawable, decoded from its file through ShadowFileImageView.
        PostVideoActivity post = Host.launchStarted(PostVideoActivity.class);
        ImageView image = (ImageView) post.findViewById(R.id.fullScreenImageButton);
        assertNotNull(image.getDrawable());

        image.performClick();
        Host.waitForUnity("videoPostViewDidClickEvent", "main");
        Intent browser = Host.waitForBrowser();
        assertEquals("https://advertiser.example/main", browser.getDataString());
        assertEquals("main", server.requests("clickAd").get(0).json.optString("placementId"));

        post.findViewById(R.id.closeButton).performClick();
        Host.waitForUnity("videoWindowWillCloseEvent", "main");
        Host.waitForUnity("videoWindowDidCloseEvent", "main");
        // Skipped before its end: no reward.
        idleFor(100);
        assertFalse(Host.unityGot("videoReceiveRewardEvent", "main"));
        assertTrue(server.requests("watchedAd").isEmpty());
        assertFalse(MiveTroUnity.isReadyVideo("main"));
    }

    /** With auto-rotate off on a device whose natural orientation is landscape, at rotation 0. */
    @Test
    @Config(qualifiers = "land")
    public void showWithoutCachePlaysOnceLoadedAndRewardsTheEnd() {
        // The land qualifier with rotation 0 makes landscape the natural orientation, and the
        // activity must then request SENSOR_LANDSCAPE.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        // With skipVideo 0 set on the server, the ad is shown without caching first: it loads and
        // plays, but no videoDidCacheEvent is sent.
        server.setSkipVideo(0);
        MiveTroUnity.showVideo("reward");
        ExoVideoActivity video = Host.launchStarted(ExoVideoActivity.class);
        Host.waitForUnity("videoWindowDidDisplayEvent", "reward");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
        assertFalse(Host.unityGot("videoDidCacheEvent", "reward"));
        // A skipVideo of 0 makes the skip button ready as soon as the video runs.
        idleFor(100);
        assertTrue(((SkipButton) video.findViewById(R.id.skipButton)).isReady());

        // The stand-in plays 10 s; at its end the post view opens by itself.
        idleFor(10100);
        Host.waitForRequests(server, "watchedAd", 1);
        PostVideoActivity post = Host.launchStarted(PostVideoActivity.class);
        post.findViewById(R.id.closeButton).performClick();
        Host.waitForUnity("videoWindowDidCloseEvent", "reward");
        Host.waitForUnity("videoReceiveRewardEvent", "reward");
        assertTrue(video.isFinishing());

        // A post view that Android recreates, on rotation say, has no listener: its destroy is quiet.
        Robolectric.buildActivity(PostVideoActivity.class).setup().destroy();
    }

    @Test
    public void refusedPlacementFailsAndEmptyPlacementIsOnlyLogged() {
        server.refusePlacement("refused");
        MiveTroUnity.cacheVideo("refused");
        // The failure message for the refused placement carries the placement id and, on a second
        // line, the value 1.
        Host.waitForUnity("videoDidFailToLoadEvent", "refused\n1");
        assertFalse(MiveTroUnity.isReadyVideo("refused"));

        // Empty placement ids must send nothing to Unity: the message count is unchanged after 500
        // ms, and every getVideo request still names only the refused placement.
        int messages = UnityPlayer.messages.size();
        MiveTroUnity.cacheVideo("");
        MiveTroUnity.showVideo("");
        idleFor(500);
        assertEquals(messages, UnityPlayer.messages.size());
        for (StubServer.Request request : server.requests("getVideo")) {
            assertEquals("refused", request.json.optString("placementId"));
        }
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs each task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
