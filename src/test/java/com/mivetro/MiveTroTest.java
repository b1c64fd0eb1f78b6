/*
 * Runs MiveTroUnity against a StubServer that Host starts before each test and that is stopped
 * after it. Initialization sends the app id and random UID, and stores the button image URLs from
 * the server's answer. Purchases carry the app user id, and a purchase or initialization refused
 * by the server is sent again. An Android version below the minimum stops set-up, and setLogEnable
 * turns the SDK's own log on and off.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.mivetro.constants.Constants;
import com.mivetro.gurutraffunity.MiveTroUnity;
import com.mivetro.utilities.Configuration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServer;
import support.Host;

/**
 * The ad SDK's set-up, purchase event and settings, from MiveTroUnity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MiveTroTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.startAdServer();
        // DelayRepeatRequest is lowered to 100 so that refused requests are repeated soon enough
        // for the waits below.
        Constants.DelayRepeatRequest = 100;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initializeFetchesAndKeepsButtonUrls() throws Exception {
        MiveTroUnity.initialize("app-1");

        waitForButtons();
        JSONObject sent = server.requests("initialization").get(0).json;
        assertEquals("app-1", sent.getString("appId"));
        // The random UID sent must equal the one Configuration returns, so the request uses the
        // same identifier that the SDK keeps.
        assertEquals(Configuration.getInstance().getRandomUID(), sent.getString("randomUID"));
    }

    @Test
    public void purchaseReachesServerWithAppUserId() throws Exception {
        MiveTroUnity.initialize("app-1");
        MiveTroUnity.setAppUserId("player-7");
        // setAppUserId is called after initialize and before the purchase; the purchase request's
        // body shows the id was attached.
        MiveTroUnity.eventPurchase(0.99, "USD", "receipt-1", "signature-1");

        Host.waitForRequests(server, "eventPurchase", 1);
        JSONObject sent = server.requests("eventPurchase").get(0).json;
        assertEquals("player-7", sent.getString("appUserId"));
        assertEquals("app-1", sent.getString("appId"));
        assertEquals(0.99, sent.getDouble("amount"), 0);
        assertEquals("USD", sent.getString("currency"));
    }

    @Test
    public void purchaseMadeWhileServerIsDownArrivesOnceUp() throws Exception {
        MiveTroUnity.initialize("app-1");
        waitForButtons();

        // While the server refuses, the first purchase request still reaches it and is counted
        // before it is refused.
        server.setAvailable(false);
        MiveTroUnity.eventPurchase(1.5, "EUR", "receipt-2", "signature-2");
        Host.waitForRequests(server, "eventPurchase", 1);
        // The refused attempt is retried a second later at the earliest.
        server.setAvailable(true);

        // The second body equals the first, so the same purchase is resent unchanged.
        Host.waitForRequests(server, "eventPurchase", 2);
        List<StubServer.Request> sent = server.requests("eventPurchase");
        assertEquals(sent.get(0).body, sent.get(1).body);
    }

    @Test
    public void failedInitializationIsRepeated() throws Exception {
        server.setAvailable(false);
        MiveTroUnity.initialize("app-1");

        // Two initialization requests while the server refuses show that initialization is
        // repeated. No close button URL is stored from a refused answer.
        Host.waitForRequests(server, "initialization", 2);
        assertNull(Configuration.getInstance().getCloseButtonURL());
        server.setAvailable(true);

        waitForButtons();
    }

    @Test
    public void belowMinAndroidVersionNothingIsSetUp() {
        // MinAndroidVersion is static, so its old value is restored in finally even if initialize
        // throws, which keeps it from affecting later tests.
        int min = Constants.MinAndroidVersion;
        Constants.MinAndroidVersion = Build.VERSION.SDK_INT + 1;
        try {
            MiveTroUnity.initialize("app-1");
        } finally {
            Constants.MinAndroidVersion = min;
        }

        // A null app id shows that initialize returned before storing anything.
        assertNull(Configuration.getInstance().getAppID());
    }

    @Test
    public void setLogEnableSwitchesSdkLog() {
        String message = "[MiveTro][cacheVideo] Error! PlacementId is nil or empty.";

        MiveTroUnity.setLogEnable(true);
        // An empty placement id makes the SDK log an error, which serves here to test whether
        // logging is on.
        MiveTroUnity.cacheVideo("");
        assertTrue(logged(message));

        // Clearing the captured logs stops the earlier message from satisfying the second check.
        ShadowLog.clear();
        MiveTroUnity.setLogEnable(false);
        MiveTroUnity.cacheVideo("");
        assertFalse(logged(message));
    }

    private boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiveTro")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until the close, sound-on and sound-off URLs in Configuration all equal the server's
     * media URLs, which shows the initialization answer was stored.
     */
    private void waitForButtons() {
        Host.waitUntil("button URLs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Configuration configuration = Configuration.getInstance();
                return server.url("/media/close.png").equals(configuration.getCloseButtonURL())
                        && server.url("/media/sound_on.png").equals(configuration.getSoundOnButtonURL())
                        && server.url("/media/sound_off.png").equals(configuration.getSoundOffButtonURL());
            }
        });
    }
}
