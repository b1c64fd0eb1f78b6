package com.mivetro.utilities.analytics;

import android.content.Context;

import com.mivetro.utilities.Log;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * Event controller will process requests to send an event asynchronously. On the results of
 * this call is not checked, because if the data transfer can be remaining offline, applies
 * algorithm to repeat send the saved events when Internet will be available.
 *
 */
public class EventController {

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
    private volatile int delaySendOffline = DELAY_RESEND_EVENT;

    /**
     * Delay re-sending of event.
     */
    private final static int DELAY_RESEND_EVENT = 1 * 1000; //Every 1 second.

    /**
     * Maximum delay between sending events.
     */
    private final static int MAX_DELAY_RESEND_EVENT = 100 * 1000; // 100 seconds.

    /**
     * Whether events may be sent to the server.
     */
    private boolean isServerConnected;

    /** Initialization.
     * @param context activity
     */
    public void initialize(Context context) {
        // The saver must exist before any event is sent. Until this runs, sendEvent throws inside
        // its try, and the event is printed and lost.
        saver = new FileSaver(context);
        // A single worker thread runs every send and retry delay in order, so only one request is
        // in flight at a time.
        service = Executors.newSingleThreadExecutor();
    }

    //region Send Event.

    public void sendEvent(final String event) {
        if (event == null)
            return;

        try {
            //Save event first, so it is kept until the server accepts it.
            saver.save(event);
            trySendEvent();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //endregion

    /**
     * Marks the server as reachable and starts sending saved events.
     */
    public void serverConnected() {
        isServerConnected = true;
        trySendEvent();
    }

    /**
     * Send event.
     */
    private synchronized void trySendEvent() {
        // hasThread lets only one send chain exist at a time. Nothing is sent until
        // serverConnected() has run. A missing saver or empty storage ends the chain.
        if (hasThread == true || isServerConnected == false || saver == null || !saver.hasSavedEvents()) {
            return;
        }

        // Set before submitting so that a second call while this task is still queued returns at
        // the guard.
        hasThread = true;
        service.submit(new Runnable() { //If there is no Internet, we'll try to send the request after a while.
                    @Override
                    public void run() {
                        try {
                            String event = saver.getFirstEvent();
                            if(event == null) {
                                Log.log("[EventController][trySendEvent] getFirstEvent equals null");
                                hasThread = false;
                                return;
                            }

                            ResponceEntity response = HTTPRequest.sendRequest(event);

                            // Cleared before the follow-up trySendEvent(), which would otherwise
                            // return at the guard.
                            hasThread = false;
                            if(response != null && response.code == HttpURLConnection.HTTP_OK) {
                                // The event leaves storage only on HTTP 200, so saved events go
                                // out one at a time in saved order.
                                saver.removeFirstLine();
                                delaySendOffline = DELAY_RESEND_EVENT;
                                trySendEvent();
                            }
                            else {
                                // A null response or any other code, including -1 from a failed
                                // request, schedules a delayed retry.
                                sleepResendThread();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasThread = false;
                        }
                    }
                });
    }

    /**
     * Send events with delay time. This is necessary to ensure that we send an event whin connected to the Internet.
     */
    private void sleepResendThread() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.log("[sleepResendThread] delay send = " + delaySendOffline);
                    // The sleep runs on the single worker, so every task queued behind it waits
                    // for the whole delay.
                    Thread.sleep(delaySendOffline);
                    // The delay doubles on each failed attempt and stops at the cap: 1, 2, 4, 8,
                    // 16, 32, 64, then 100 seconds.
                    delaySendOffline *= 2;
                    if(delaySendOffline > MAX_DELAY_RESEND_EVENT) {
                        delaySendOffline = MAX_DELAY_RESEND_EVENT;
                    }
                    trySendEvent();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
