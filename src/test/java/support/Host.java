package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mivetro.constants.Constants;
import com.mivetro.gurutraffunity.MiveTroUnity;
import com.mivetro.utilities.Configuration;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Android's and Unity's part of a run under Robolectric, shared by the tests and the example: the
 * activity Unity runs in, launching the activities that the code starts, and waiting for work that
 * background threads hand to the main looper.
 */
public final class Host {
    private static final long TIMEOUT_MS = 30000;

    private Host() {
    }

    /** Starts a plain activity and makes it the one Unity runs in. */
    public static Activity startUnityActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /**
     * Starts the stand-in server and the activity Unity runs in, and points the ad SDK's settings
     * (its server and the profiling endpoint) at the server, as a run on this machine does.
     */
    public static StubServer startAdServer() {
        StubServer server = StubServer.start();
        UnityPlayer.messages.clear();
        Configuration.getInstance().initialize(startUnityActivity());
        Configuration.getInstance().setServerURL(server.adServerUrl());
        Constants.ProfilingUrl = server.profilingUrl();
        return server;
    }

    /** The same, and Unity's call to initialize, waiting for the configuration that the ads use. */
    public static StubServer startAdSdk(String appId) {
        StubServer server = startAdServer();
        MiveTroUnity.initialize(appId);
        waitUntil("initialization", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Configuration.getInstance().getCloseButtonURL() != null;
            }
        });
        return server;
    }

    /** Whether Unity got the message; a null value matches any. */
    public static boolean unityGot(String method, String value) {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method) && (value == null || message[2].equals(value))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void waitForUnity(final String method, final String value) {
        waitUntil(method, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unityGot(method, value);
            }
        });
    }

    /** Waits for the server to have the given count of requests with the key (or path). */
    public static void waitForRequests(final StubServer server, final String key, final int count) {
        waitUntil(count + " " + key + " at the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests(key).size() >= count;
            }
        });
    }

    /** Runs the main looper until the condition holds, failing after 30 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("Timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the code to start an activity of the given class, then creates it as Android would. */
    public static <T extends Activity> T launchStarted(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass, waitForStarted(activityClass.getName())).setup().get();
    }

    /** Waits for the code to open a web page (the ad's target), as a browser would be started. */
    public static Intent waitForBrowser() {
        return waitForStarted(Intent.ACTION_VIEW);
    }

    /** The next started intent for the class name or action; those passed over are dropped. */
    private static Intent waitForStarted(final String classOrAction) {
        final Application application = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitUntil("start of " + classOrAction, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while (started[0] == null && (intent = shadowOf(application).getNextStartedActivity()) != null) {
                    if (classOrAction.equals(intent.getAction()) || (intent.getComponent() != null
                            && intent.getComponent().getClassName().equals(classOrAction))) {
                        started[0] = intent;
                    }
                }
                return started[0] != null;
            }
        });
        return started[0];
    }
}
