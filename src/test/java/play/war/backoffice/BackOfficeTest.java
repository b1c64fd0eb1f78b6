/*
 * Tests the analytics SDK end to end against StubServer. BackOffice, EventController and
 * SessionManager send events as requests to /Event.php, and the tests read them back by bo_Name.
 * setUp initializes the back office Configuration with the application and points its events URL
 * at a fresh server, which tearDown stops. events filters the recorded requests by name in arrival
 * order, and waitForEvents runs the main looper through Host.waitUntil until enough have arrived.
 * The tests cover session and event parameters, batching of setting updates, resending while the
 * server is unavailable, and the stop of session polling.
 */
package play.war.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import play.war.backoffice.utilities.Configuration;
import stubs.StubServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class BackOfficeTest {
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Configuration.getInstance().initialize(app);
        Configuration.getInstance().setEventsURL(server.eventsUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The params of the events with this bo_Name that reached the events server, in order. */
    private List<Map<String, String>> events(String name) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        // Requests with no params are skipped, as are all those not sent to /Event.php.
        for (StubServer.Request request : server.requests("/Event.php")) {
            if (request.params != null && name.equals(request.params.get("bo_Name"))) {
                result.add(request.params);
            }
        }
        return result;
    }

    private List<Map<String, String>> waitForEvents(final String name, final int count) {
        Host.waitUntil(count + " " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events(name).size() >= count;
            }
        });
        // Filters again after the wait, so the list can hold more than count entries.
        return events(name);
    }

    @Test
    public void appOpenEventsPurchasesAndSettingsReachTheServer() throws Exception {
        // Calls before appOpen only warn.
        BackOffice.sendEvent("Early");
        BackOffice.purchase(1, "USD", "early");
        BackOffice.setPushToken("early");

        // The session that the previous run left behind.
        app.getSharedPreferences("startTimes", Context.MODE_PRIVATE).edit()
                .putLong(Constants.SAVED_KEY_START_TIME, 10)
                .putLong(Constants.SAVED_KEY_START_SYSTEM_TIME, 1500000000)
                .putLong(Constants.SAVED_KEY_LAST_RUNNING_TIME, 55)
                .putString(Constants.SESSION_ID_SAVED, "old-session").commit();

        Activity activity = Host.startUnityActivity();
        BackOffice.appOpen(activity, "app-1", "user-1");

        Map<String, String> finished = waitForEvents("SessionFinished", 1).get(0);
        assertEquals("45", finished.get("Duration"));
        assertEquals("1500000000", finished.get("Start"));
        assertEquals("old-session", finished.get("bo_SessionId"));

        Map<String, String> open = waitForEvents("AppOpen", 1).get(0);
        assertEquals("app-1", open.get("AppId"));
        assertEquals("user-1", open.get("bo_GameUserId"));
        assertEquals("1", open.get("bo_PlatformId"));
        assertEquals(play.war.backoffice.utilities.SDKVersion.VERSION, open.get("bo_SDKVersion"));
        assertEquals(app.getPackageName(), open.get("bo_BundleId"));
        assertEquals("" + app.getResources().getDisplayMetrics().widthPixels, open.get("bo_DimensionX"));
        assertEquals("0", open.get("bo_LimitAdTracking"));
        assertFalse(open.containsKey("bo_AdvertisingId"));
        // The new session must get a fresh id rather than reuse the saved one.
        assertNotEquals("old-session", open.get("bo_SessionId"));
        for (String key : new String[]{"bo_RandomUID", "bo_InstallUID", "bo_Timestamp", "bo_Order",
                "bo_DeviceName", "bo_OSVersion", "bo_RamSize", "bo_Language", "bo_SessionId"}) {
            assertNotNull(key, open.get(key));
        }
        // The old session's SessionFinished must come before the new AppOpen in bo_Order.
        assertTrue(Integer.parseInt(open.get("bo_Order")) > Integer.parseInt(finished.get("bo_Order")));

        CustomParams params = new CustomParams();
        // Spaces, &, = and quotes must come back unchanged. A long beyond the int range must stay
        // exact, and true must arrive as 1.
        params.putString("Stage", "a b&c=\"d\"");
        params.putLong("Score", 12345678901L);
        params.putBoolean("Won", true);
        BackOffice.sendEvent("Level", params);
        BackOffice.purchase(1.99, "USD", "gems");
        BackOffice.purchase(4.5, "EUR", "coins", "tx-1");

        Map<String, String> level = waitForEvents("Level", 1).get(0);
        assertEquals("a b&c=\"d\"", level.get("Stage"));
        assertEquals("12345678901", level.get("Score"));
        assertEquals("1", level.get("Won"));
        // Events after appOpen carry the session id that AppOpen sent.
        assertEquals(open.get("bo_SessionId"), level.get("bo_SessionId"));
        List<Map<String, String>> purchases = waitForEvents("Purchase", 2);
        assertEquals("1.99", purchases.get(0).get("Amount"));
        assertEquals("gems", purchases.get(0).get("ProductId"));
        // The three-argument purchase sends no TransactionId; the four-argument one does.
        assertFalse(purchases.get(0).containsKey("TransactionId"));
        assertEquals("EUR", purchases.get(1).get("Currency"));
        assertEquals("tx-1", purchases.get(1).get("TransactionId"));

        BackOffice.setTrackerId("tracker-1");
        assertEquals("tracker-1", waitForEvents("UpdateSetting", 1).get(0).get("bo_TrackerId"));

        // A burst: one UpdateSetting, with only what changed.
        BackOffice.setGameUserId("user-2");
        BackOffice.setReferrer("referrer-1");
        BackOffice.setTrackerId("tracker-1");
        BackOffice.setPushToken("push-1");
        Map<String, String> update = waitForEvents("UpdateSetting", 2).get(1);
        assertEquals("user-2", update.get("bo_GameUserId"));
        assertEquals("referrer-1", update.get("bo_Referrer"));
        assertEquals("push-1", update.get("bo_PushToken"));
        assertFalse(update.containsKey("bo_TrackerId"));
        Thread.sleep(1000);
        assertEquals(2, events("UpdateSetting").size());

        assertTrue(events("Early").isEmpty());
        assertEquals(2, events("Purchase").size());
    }

    @Test
    public void eventsMadeWhileTheServerIsDownArriveOnceItIsUp() {
        // While the server refuses, First is still recorded as a request. Second is then queued
        // behind it, and the server is made available.
        server.setAvailable(false);
        EventController controller = new EventController();
        controller.initialize(app);
        controller.sendEvent(event("First"));
        waitForEvents("First", 1);
        controller.sendEvent(event("Second"));
        server.setAvailable(true);

        waitForEvents("Second", 1);
        List<String> names = new ArrayList<String>();
        for (StubServer.Request request : server.requests("/Event.php")) {
            if (request.params.get("bo_Name").matches("First|Second")) {
                names.add(request.params.get("bo_Name"));
            }
        }
        // First, refused, is sent again until accepted and only then dropped; Second follows, once.
        assertTrue(names.size() >= 3);
        assertEquals("Second", names.get(names.size() - 1));
        assertEquals(names.size() - 1, events("First").size());
    }

    @Test
    public void sessionOpenedWithTheApplicationStopsPolling() throws Exception {
        SessionManager session = new SessionManager();
        // Opened with the application rather than an activity; after half a second the saved last
        // running time is 0.
        session.appOpen(app, app.getPackageName());
        SharedPreferences times = app.getSharedPreferences("startTimes", Context.MODE_PRIVATE);
        Thread.sleep(500);
        assertEquals(0, times.getLong(Constants.SAVED_KEY_LAST_RUNNING_TIME, -1));

        session.stop();
        // Ten seconds on the session's clock, and time for a poll: none comes to record them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(2500);
        assertEquals(0, times.getLong(Constants.SAVED_KEY_LAST_RUNNING_TIME, -1));
    }

    private static CustomParams event(String name) {
        // Just what EventController.sendEvent needs here: an app id and the bo_Name the tests
        // filter on.
        CustomParams params = new CustomParams();
        params.putString("bo_AppId", "app-1");
        params.putString("bo_Name", name);
        return params;
    }
}
