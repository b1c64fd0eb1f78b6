package com.mivetro.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.mivetro.R;
import com.mivetro.constants.AdType;
import com.mivetro.constants.Constants;
import com.mivetro.gurutraffunity.MiveTroUnity;
import com.mivetro.utilities.Configuration;
import com.mivetro.video.postvideo.PostVideoActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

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
        server = StubServer.start();
        UnityPlayer.messages.clear();
        Activity activity = Host.startUnityActivity();
        Configuration.getInstance().initialize(activity);
        Configuration.getInstance().setServerURL(server.adServerUrl());
        Constants.ProfilingUrl = server.profilingUrl();
        MiveTroUnity.initialize("app-interstitial");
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
    public void cacheShowClickAndClose() {
        MiveTroUnity.cacheInterstitial("inter");
        waitMessage("interstitialDidCacheEvent", "inter");
        assertTrue(MiveTroUnity.isReadyInterstitial("inter"));

        MiveTroUnity.showInterstitial("inter");
        PostVideoActivity post = Host.launchStarted(PostVideoActivity.class);
        waitMessage("interstitialWindowWillDisplayEvent", "inter");
        waitMessage("interstitialWindowDidDisplayEvent", "inter");
        assertFalse(MiveTroUnity.isReadyInterstitial("inter"));
        waitRequest("startWatchingAd");
        assertEquals(AdType.Interstitial.ordinal(), server.requests("startWatchingAd").get(0).json.optInt("adType", -1));
        ImageView image = (ImageView) post.findViewById(R.id.fullScreenImageButton);
        assertNotNull(image.getDrawable());

        image.performClick();
        waitMessage("interstitialDidClickEvent", "inter");
        StubServer.Request click = server.requests("clickAd").get(0);
        assertEquals(AdType.Interstitial.ordinal(), click.json.optInt("adType", -1));
        assertEquals("https://advertiser.example/inter", waitBrowser().getDataString());

        post.findViewById(R.id.closeButton).performClick();
        waitMessage("interstitialWindowWillCloseEvent", "inter");
        waitMessage("interstitialWindowDidCloseEvent", "inter");
        assertTrue(post.isFinishing());
    }

    @Test
    public void refusedPlacementFailsToLoad() {
        server.refusePlacement("refused");
        MiveTroUnity.cacheInterstitial("refused");
        waitMessage("interstitialDidFailToLoadEvent", "refused\n1");
        assertFalse(MiveTroUnity.isReadyInterstitial("refused"));
    }

    // Helpers

    private static void waitMessage(final String method, final String value) {
        Host.waitUntil(method, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (UnityPlayer.messages) {
                    for (String[] message : UnityPlayer.messages) {
                        if (message[1].equals(method) && message[2].equals(value)) {
                            return true;
                        }
                    }
                }
                return false;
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
