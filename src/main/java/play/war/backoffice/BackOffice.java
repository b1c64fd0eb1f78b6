/*
 * Holds one live BackOffice in a static field: appOpen builds it, and every later public call
 * queues work on that instance's single-thread executor, so tasks run one at a time in the order
 * they were submitted. Setup runs first, then the AppOpen event, then purchases, custom events and
 * settings updates. Calls made before appOpen only log a warning and are dropped. A setter that
 * reports a changed value schedules an UpdateSetting event two seconds later through a Timer,
 * which hands the send back to the same executor.
 */
package play.war.backoffice;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import play.war.backoffice.net.requests.OrderId;
import play.war.backoffice.utilities.Configuration;
import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.ReferrerReceiver;

public final class BackOffice {
    /**
     * Replaced on every appOpen. Queued tasks read this field when they run, not when they are
     * submitted, so tasks still pending on an old executor use the newest instance's
     * collaborators.
     */
    private static BackOffice instance;

    private Context context;
    /**
     * Single-threaded, so tasks never overlap and keep submission order; the setup task submitted
     * in internalAppOpen always runs before the AppOpen send.
     */
    private ExecutorService service;
    private EventController eventController;
    private OptionStorage optionStorage;
    private DeviceInfoHelper deviceInfoHelper;
    private EventSender eventSender;

    public static void appOpen(Context context, String appId) {
        appOpen(context, appId, null);
    }

    /**
     * A null context returns without any log. A non-null context always builds a fresh instance,
     * even when one already exists.
     */
    public static void appOpen(Context context, String appId, String gameUserId) {
        if(context == null) {
            return;
        }
        if(instance != null) {
            // ExecutorService.shutdown stops new submissions to the old executor but still runs
            // the tasks already queued on it.
            instance.service.shutdown();
        }
        instance = new BackOffice(context, appId, gameUserId);
        instance.internalAppOpen();
    }

    public static void purchase(final double price, final String currency, final String productId) {
        if(instance == null) {
            Log.warning("[BackOffice][purchase] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // The session is validated on the executor thread just before the event is built,
                // as sendEvent and the delayed settings update also do.
                SessionManager.getInstance().externalValidate();
                instance.eventSender.purchase(price, currency, productId, null);
            }
        });
    }

    public static void purchase(final double price, final String currency, final String productId, final String transactionId) {
        if(instance == null) {
            Log.warning("[BackOffice][purchase] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().externalValidate();
                instance.eventSender.purchase(price, currency, productId, transactionId);
            }
        });
    }

    public static void setGameUserId(final String gameUserId) {
        if(instance == null) {
            Log.warning("[BackOffice][setGameUserId] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // The helper returns true only when it reports a changed value; only then is an
                // UpdateSetting send scheduled.
                boolean needUpdate = instance.deviceInfoHelper.setGameUserId(gameUserId);
                if(needUpdate) {
                    instance.sendUpdateSettings();
                }
            }
        });
    }

    public static void setReferrer(final String referrer) {
        if(instance == null) {
            Log.warning("[BackOffice][setReferrer] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                boolean needUpdate = ReferrerReceiver.setReferrer(instance.context, referrer);
                if(needUpdate) {
                    instance.sendUpdateSettings();
                }
            }
        });
    }

    public static void setTrackerId(final String trackerId) {
        if(instance == null) {
            Log.warning("[BackOffice][setTrackerId] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                boolean needUpdate = instance.optionStorage.setTrackerId(trackerId);
                if(needUpdate) {
                    instance.sendUpdateSettings();
                }
            }
        });
    }

    public static void setPushToken(final String token) {
        if(instance == null) {
            Log.warning("[BackOffice][setPushToken] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                boolean needUpdate = instance.optionStorage.setPushToken(token);
                if(needUpdate) {
                    instance.sendUpdateSettings();
                }
            }
        });
    }

    public static void sendEvent(String eventName) {
        sendEvent(eventName, null);
    }

    public static void sendEvent(final String eventName, final CustomParams params) {
        if(instance == null) {
            Log.warning("[BackOffice][sendEvent] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().externalValidate();
                instance.eventSender.sendEvent(eventName, params);
            }
        });
    }

    /**
     * Runs on the caller's thread rather than the executor, so it takes effect at once, even
     * before appOpen.
     */
    public static void setLogEnable(boolean value) {
        Log.enableLogs = value;
    }

    private BackOffice(Context context, String appId, String gameUserId) {
        this.context = context;
        service = Executors.newSingleThreadExecutor();
        eventController = new EventController();
        optionStorage = new OptionStorage(context);
        deviceInfoHelper = new DeviceInfoHelper(context, optionStorage, appId, gameUserId);
        // Runs synchronously inside appOpen, before any queued task can run.
        Configuration.getInstance().initialize(context);

        this.eventSender = new EventSender(deviceInfoHelper, eventController);
        // The SessionManager singleton is pointed at this instance's sender, so a second appOpen
        // redirects it to the new one.
        SessionManager.getInstance().setEventSender(eventSender);
    }

    private void internalAppOpen() {
        service.submit(new Runnable() {
            @Override
            public void run() {

                // These setup calls share one task submitted before sendInitialize's task, so
                // device data is initialized before the AppOpen event reads it.
                eventController.initialize(context);
                OrderId.initialize(context);
                deviceInfoHelper.initialize();
            }
        });

        sendInitialize();
    }

    private void sendInitialize() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().appOpen(context, deviceInfoHelper.clientPackageName());
                eventSender.sendAppOpen();
            }
        });
    }

    private void sendUpdateSettings() {
        try {
            // Each call creates its own Timer and thread. If two setters change values within two
            // seconds, two sends are scheduled, but the second finds nothing new to send because
            // EventSender records each value as it sends it.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The send goes back onto the executor so it keeps order with the other queued
                    // events instead of running on the timer thread.
                    service.submit(new Runnable() {
                        @Override
                        public void run() {
                            SessionManager.getInstance().externalValidate();
                            eventSender.sendUpdateSettings();
                        }
                    });
                    // One send per timer: its thread ends here.
                    timer.cancel();
                }
            }, 2000);
        } catch (Exception e) {
            // If creating or scheduling the Timer throws, the trace is printed and no update is
            // sent for this change.
            e.printStackTrace();
        }
    }
}
