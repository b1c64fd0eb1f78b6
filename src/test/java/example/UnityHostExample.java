package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.cymeza.suncity.mainnative.IShowNativeWindowCallback;
import com.cymeza.suncity.mainnative.MainNative;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.i.EventDispatcher;
import com.dralatec.traceback.i.SingularAttribution;
import com.dralatec.traceback.integrations.chartboost.ap;
import com.mivetro.R;
import com.mivetro.gurutraffunity.MiveTroUnity;
import com.mivetro.ui.SkipButton;
import com.mivetro.utilities.Configuration;
import com.mivetro.video.playvideo.ExoVideoActivity;
import com.mivetro.video.postvideo.PostVideoActivity;
import com.unity3d.player.UnityPlayer;

import net.singular.sdk.Singular;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import play.war.backoffice.BackOffice;
import play.war.backoffice.CustomParams;

import stubs.StubServer;
import support.Host;

/**
 * Does Unity's part, and Android's part of launching activities and a user's taps, against the
 * stand-in server, and prints what reached Unity and the server. Run it with the command in the
 * README; the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Also makes a started activity UnityPlayer.currentActivity, which the following lines use
        // as the context.
        StubServer server = Host.startAdServer();
        Activity activity = UnityPlayer.currentActivity;
        play.war.backoffice.utilities.Configuration.getInstance().initialize(activity);
        play.war.backoffice.utilities.Configuration.getInstance().setEventsURL(server.eventsUrl());

        // Native dialog.
        new MainNative().showDialog("Zoo Island", "Feed the <b>lions</b>?", "Yes", "Later", new IShowNativeWindowCallback() {
            @Override
            public void onFirstButtonClick() {
                System.out.println("Dialog: first button");
            }

            @Override
            public void onSecondButtonClick() {
                System.out.println("Dialog: second button");
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Ad SDK.
        MiveTroUnity.initialize("zoo-app");
        MiveTroUnity.setAppUserId("keeper-1");
        // The close button URL becomes non-null once initialization has fetched the ad
        // configuration, which the ad calls below need.
        Host.waitUntil("button images", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Configuration.getInstance().getCloseButtonURL() != null;
            }
        });

        MiveTroUnity.cacheVideo("rewarded");
        // A null value matches the message whatever its argument.
        Host.waitForUnity("videoDidCacheEvent", null);
        MiveTroUnity.showVideo("rewarded");
        ExoVideoActivity video = Host.launchStarted(ExoVideoActivity.class);
        SkipButton skip = (SkipButton) video.findViewById(R.id.skipButton);
        // Unbounded: advances looper time 500 ms at a time until the skip button turns ready.
        while (!skip.isReady()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        skip.performClick();
        PostVideoActivity postView = Host.launchStarted(PostVideoActivity.class);
        postView.findViewById(R.id.fullScreenImageButton).performClick();
        Host.waitForUnity("videoPostViewDidClickEvent", null);
        postView.findViewById(R.id.closeButton).performClick();
        Host.waitForUnity("videoWindowDidCloseEvent", null);

        MiveTroUnity.cacheInterstitial("interstitial");
        Host.waitForUnity("interstitialDidCacheEvent", null);
        MiveTroUnity.showInterstitial("interstitial");
        // The interstitial opens in a PostVideoActivity, and closing it must produce
        // interstitialWindowDidCloseEvent.
        Host.launchStarted(PostVideoActivity.class).findViewById(R.id.closeButton).performClick();
        Host.waitForUnity("interstitialWindowDidCloseEvent", null);

        MiveTroUnity.eventPurchase(4.99, "USD", "receipt-1", "signature-1");
        Host.waitForRequests(server, "eventPurchase", 1);

        // Analytics SDK.
        BackOffice.appOpen(activity, "zoo-analytics", "keeper-1");
        CustomParams params = new CustomParams();
        params.putInteger("Level", 3);
        BackOffice.sendEvent("LevelUp", params);
        BackOffice.purchase(4.99, "USD", "golden-ticket", "order-1");
        BackOffice.setGameUserId("keeper-2");
        // Waits until a request to /Event.php carries bo_Name UpdateSetting.
        waitForEvent(server, "UpdateSetting");

        // Attribution: the game registers for the event that the code names.
        Singular.initialize(new JSONObject().put("network", "ZooAds").put("campaign", "spring"));
        Method decode = SingularAttribution.class.getDeclaredMethod("decodeString", short.class, byte.class, int.class, int.class);
        decode.setAccessible(true);
        // The event name is produced at run time by the library's private decodeString, reached by
        // reflection; intern returns the pooled instance of that string. The listener is
        // registered under it before start runs.
        String attributionEvent = ((String) decode.invoke(null, (short) 34, (byte) 64, 365891419, -1363894894)).intern();
        printEvents(attributionEvent, "Attribution");
        SingularAttribution.start();
        // Runs start's main-looper work so the registered listener can print.
        idle();

        // Ad impression tracking: the test answers the scripts as the ad's page would.
        printEvents(ap.IMPRESSION_REPORT_EVENT, "Impression report");
        // Constructing ap on the WebView makes it evaluate scripts. Each
        // getLastEvaluatedJavascriptCallback answers the latest one: first with a page name, then,
        // after the impression event is dispatched, with a viewability result.
        WebView webView = new WebView(activity);
        new ap(webView);
        ShadowWebView page = shadowOf(webView);
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Lobby\"");
        EventDispatcher.getInstance().dispatch(ap.IMPRESSION_EVENT, Collections.singletonMap("adId", "banner-1"));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"viewable\":true}");

        System.out.println("== Reached Unity ==");
        // Locked because background threads may still append messages. Each message prints as
        // object.method(value), with newlines in the value turned into spaces.
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                System.out.println(message[0] + "." + message[1] + "(" + message[2].replace('\n', ' ') + ")");
            }
        }
        System.out.println("== Reached the server ==");
        for (StubServer.Request request : server.requests()) {
            // Labels each request by its key, else by its bo_Name param, else by its Range value;
            // with none of these, only the method and path print.
            String what = request.key != null ? request.key
                    : request.params != null ? request.params.get("bo_Name") : request.range;
            System.out.println(request.method + " " + request.path + (what != null ? " " + what : ""));
        }
        server.stop();
    }

    private static void idle() {
        // Runs the tasks due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printEvents(String event, final String label) {
        // Prints each dispatch of the event, with its data, under the given label.
        EventDispatcher.getInstance().register(event, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                System.out.println(label + ": " + data);
            }
        });
    }

    private static void waitForEvent(final StubServer server, final String name) {
        Host.waitUntil(name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the requests to /Event.php for one whose bo_Name equals the name.
                for (StubServer.Request request : server.requests("/Event.php")) {
                    if (request.params != null && name.equals(request.params.get("bo_Name"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
