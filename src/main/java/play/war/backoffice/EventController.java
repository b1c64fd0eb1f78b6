package play.war.backoffice;

import android.content.Context;

import com.mivetro.profiling.net.HTTPRequest;
import com.mivetro.profiling.net.ResponseListener;
import com.mivetro.utilities.analytics.FileSaver;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import play.war.backoffice.utilities.Configuration;
import play.war.backoffice.utilities.Log;

/**
 * Keeps each event as a line of a file and sends the saved events one at a time, in order, to
 * url(). An event leaves the file only once the server has accepted it; after a failure the
 * sending is retried after a delay that doubles up to MAX_DELAY_RESEND_EVENT. Profiling uses it
 * too, with its own file and URL.
 */
public class EventController {
    private static final String FILE_NAME = "BackOfficeEvents";

    private String fileName;

    /**
     * Save all events.
     */
    private FileSaver saver;

    /**
     * Will process send event in one thread.
     */
    private ExecutorService service;

    /**
     * Specifies whether there is a processing by re-sending event.
     */
    private volatile boolean hasThread;

    /**
     * Current delay while sending events to server.
     */
    private volatile int delaySendOffline = Constants.DELAY_RESEND_EVENT;

    public EventController() {
        this(FILE_NAME);
    }

    public EventController(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Must run before any event is sent, so that the controller has its storage. Saved events
     * left by an earlier run are sent at once.
     */
    public void initialize(Context context) {
        saver = new FileSaver(context, fileName);
        service = Executors.newSingleThreadExecutor();
        trySendEvent();
    }

    /**
     * The events server, read at each send so that a changed setting applies.
     */
    protected String url() {
        return Configuration.getInstance().getEventsURL();
    }

    public void sendEvent(CustomParams params) {
        if(params == null) {
            return;
        }

        try {
            // A full file keeps what it has and drops the new event.
            if(saver.size() >= Constants.MAX_EVENT_FILE_SIZE) {
                Log.warning("[EventController][sendEvent] Events file is full, event dropped");
                return;
            }
            saver.save(params.toString());
            trySendEvent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private synchronized void trySendEvent() {
        // hasThread lets only one send chain exist at a time.
        if(hasThread || saver == null || !saver.hasSavedEvents()) {
            return;
        }

        hasThread = true;
        service.submit(new Runnable() {
            @Override
            public void run() {
                HTTPRequest.sendPost(url(), saver.getFirstEvent(), new ResponseListener() {
                    @Override
                    public void response(String response, int code) {
                        hasThread = false;
                        // The event leaves the file only once the server has accepted it.
                        if(code == HttpURLConnection.HTTP_OK) {
                            saver.removeFirstLine();
                            delaySendOffline = Constants.DELAY_RESEND_EVENT;
                            trySendEvent();
                        } else {
                            sleepResendThread();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends again after the delay, which doubles on each failure up to MAX_DELAY_RESEND_EVENT.
     */
    private void sleepResendThread() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.log("[EventController][sleepResendThread] delay send = " + delaySendOffline);
                    Thread.sleep(delaySendOffline);
                    delaySendOffline = Math.min(delaySendOffline * 2, Constants.MAX_DELAY_RESEND_EVENT);
                    trySendEvent();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
