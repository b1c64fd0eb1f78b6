/*
 * Checks that Profiling, once initialized, sends events to the URL in Constants.ProfilingUrl. An
 * error event and an invoke-delegate event arrive at ProfilingEvent.php in that order. Their
 * request parameters carry the app id, game user id, event name and the event's own fields, and
 * quotes and an ampersand in a message arrive intact.
 */
package com.mivetro.profiling;

import static org.junit.Assert.assertEquals;

import com.mivetro.constants.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class ProfilingTest {
    /**
     * The server is started when the test object is built, and stopped after each test.
     */
    private final StubServer server = StubServer.start();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profilingEventsReachTheProfilingEndpoint() {
        // Before initialize an event is only logged.
        Profiling.sendEvent("Error", "Early", "early", "dropped");

        // The URL is set before initialize. The event sent before initialize never reaches the
        // server: exactly two requests arrive, not three.
        Constants.ProfilingUrl = server.profilingUrl();
        Profiling.initialize(RuntimeEnvironment.getApplication(), "app-1");
        Profiling.setGameUserId("user-1");
        Profiling.sendEvent("Error", "VideoManager", "showVideo", "failed: \"a & b\"");
        Profiling.sendInvokeDelegate("videoDidCache");

        Host.waitUntil("two profiling events", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests("/ProfilingEvent.php").size() >= 2;
            }
        });
        List<StubServer.Request> requests = server.requests("/ProfilingEvent.php");
        assertEquals(2, requests.size());
        assertEquals("app-1", requests.get(0).params.get("AppId"));
        assertEquals("user-1", requests.get(0).params.get("bo_GameUserId"));
        assertEquals("Error", requests.get(0).params.get("bo_Name"));
        assertEquals("VideoManager", requests.get(0).params.get("ClassName"));
        assertEquals("showVideo", requests.get(0).params.get("Method"));
        assertEquals("failed: \"a & b\"", requests.get(0).params.get("Message"));
        assertEquals("InvokeDelegate", requests.get(1).params.get("bo_Name"));
        assertEquals("videoDidCache", requests.get(1).params.get("Delegate"));
    }
}
