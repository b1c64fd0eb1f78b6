package com.mivetro.video.playvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.mivetro.R;
import com.mivetro.constants.Constants;
import com.mivetro.gurutraffunity.MiveTroUnity;
import com.mivetro.ui.SkipButton;
import com.mivetro.utilities.Configuration;
import com.mivetro.video.postvideo.PostVideoActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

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
        server = StubServer.start();
        UnityPlayer.messages.clear();
        Activity activity = Host.startUnityActivity();
        Configuration.getInstance().initialize(activity);
        Configuration.getInstance().setServerURL(server.adServerUrl());
        Constants.ProfilingUrl = server.profilingUrl();
        MiveTroUnity.initialize("app-video");
        // The ads use the button images that the initialization answer names.
        Host.waitUntil("initialization", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Configuration.getInstance().getCloseButtonURL() != null;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cachePlaySkipClickAndClose() {
        MiveTroUnity.cacheVideo("main");
        waitMessage("videoDidCacheEvent", "main");
        assertTrue(MiveTroUnity.isReadyVideo("main"));

        MiveTroUnity.showVideo("main");
        ExoVideoActivity video = Host.launchStarted(ExoVideoActivity.class);
        waitMessage("videoWindowWillDisplayEvent", "main");
        waitMessage("videoWindowDidDisplayEvent", "main");
        waitRequest("startWatchingAd");

        // The server's skipVideo is 3 s: the button turns ready once the video has played 3 s.
        SkipButton skip = (SkipButton) video.findViewById(R.id.skipButton);
        float played = 0;
        for (int i = 0; i < 50 && !skip.isReady(); i++) {
            played = video.getCurrentTime();
            idleFor(100);
        }
        assertTrue(skip.isReady());
        assertTrue(played > 2.8f && played < 3.1f);
        skip.performClick();

        PostVideoActivity post = Host.launchStarted(PostVideoActivity.class);
        ImageView image = (ImageView) post.findViewById(R.id.fullScreenImageButton);
        assertNotNull(image.getDrawable());

        image.performClick();
        waitMessage("videoPostViewDidClickEvent", "main");
        Intent browser = waitBrowser();
        assertEquals("https://advertiser.example/main", browser.getDataString());
        assertEquals("main", server.requests("clickAd").get(0).json.optString("placementId"));

        post.findViewById(R.id.closeButton).performClick();
        waitMessage("videoWindowWillCloseEvent", "main");
        waitMessage("videoWindowDidCloseEvent", "main");
        // Skipped before its end: no reward.
        idleFor(100);
        assertFalse(has("videoReceiveRewardEvent", "main"));
        assertTrue(server.requests("watchedAd").isEmpty());
        assertFalse(MiveTroUnity.isReadyVideo("main"));
    }

    @Test
    public void showWithoutCachePlaysOnceLoadedAndRewardsTheEnd() {
        server.setSkipVideo(0);
        MiveTroUnity.showVideo("reward");
        ExoVideoActivity video = Host.launchStarted(ExoVideoActivity.class);
        waitMessage("videoWindowDidDisplayEvent", "reward");
        assertFalse(has("videoDidCacheEvent", "reward"));
        // A skipVideo of 0 makes the skip button ready as soon as the video runs.
        idleFor(100);
        assertTrue(((SkipButton) video.findViewById(R.id.skipButton)).isReady());

        // The stand-in plays 10 s; at its end the post view opens by itself.
        idleFor(10100);
        waitRequest("watchedAd");
        PostVideoActivity post = Host.launchStarted(PostVideoActivity.class);
        post.findViewById(R.id.closeButton).performClick();
        waitMessage("videoWindowDidCloseEvent", "reward");
        waitMessage("videoReceiveRewardEvent", "reward");
        assertTrue(video.isFinishing());
    }

    @Test
    public void refusedPlacementFailsAndEmptyPlacementIsOnlyLogged() {
        server.refusePlacement("refused");
        MiveTroUnity.cacheVideo("refused");
        waitMessage("videoDidFailToLoadEvent", "refused\n1");
        assertFalse(MiveTroUnity.isReadyVideo("refused"));

        int messages = UnityPlayer.messages.size();
        MiveTroUnity.cacheVideo("");
        MiveTroUnity.showVideo("");
        idleFor(500);
        assertEquals(messages, UnityPlayer.messages.size());
        for (StubServer.Request request : server.requests("getVideo")) {
            assertEquals("refused", request.json.optString("placementId"));
        }
    }

    // Helpers

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean has(String method, String value) {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method) && message[2].equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitMessage(final String method, final String value) {
        Host.waitUntil(method, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return has(method, value);
            }
        });
    }

    private void waitRequest(final String key) {
        Host.waitUntil(key + " at the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.requests(key).isEmpty();
            }
        });
    }

    private static Intent waitBrowser() {
        final Intent[] found = new Intent[1];
        Host.waitUntil("browser intent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    Host.otherStarted.add(intent);
                    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
