package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Android's and Unity's part of a run under Robolectric, shared by the tests and the example: the
 * activity Unity runs in, launching the activities that the code starts, and waiting for work that
 * background threads hand to the main looper.
 */
public final class Host {
    private static final long TIMEOUT_MS = 30000;

    /** Intents started meanwhile for other classes or actions (a browser, say), in order. */
    public static final List<Intent> otherStarted = new ArrayList<Intent>();

    private Host() {
    }

    /** Starts a plain activity and makes it the one Unity runs in. */
    public static Activity startUnityActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        return activity;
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
    public static <T extends Activity> T launchStarted(final Class<T> activityClass) {
        final Application application = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitUntil("start of " + activityClass.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while (started[0] == null && (intent = shadowOf(application).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null
                            && intent.getComponent().getClassName().equals(activityClass.getName())) {
                        started[0] = intent;
                    } else {
                        otherStarted.add(intent);
                    }
                }
                return started[0] != null;
            }
        });
        return Robolectric.buildActivity(activityClass, started[0]).setup().get();
    }
}
