/*
 * Forwards ad events to the single app listener set through setListener. Each callback first
 * reports its own name to Profiling.sendInvokeDelegate, even when no listener is set. It then
 * posts the matching listener call to the main thread and returns. Posted calls run later in
 * posting order, and any exception from the listener is printed and dropped, so it never reaches
 * the caller. The listener field is read again when the call runs: a listener replaced in between
 * receives the event, and one cleared in between makes the call fail inside the catch.
 */
package com.mivetro.utilities;

import android.os.Handler;
import android.os.Looper;

import com.mivetro.AdError;
import com.mivetro.IMiveTroListener;
import com.mivetro.profiling.Profiling;

public class InvokeListenerMethods implements IMiveTroListener {

    /**
     * Null until setListener is called; while it is null, every callback only reports to
     * profiling.
     */
    private IMiveTroListener listener;
    /**
     * Main-looper handler, so listener code runs on the UI thread whatever thread raises the
     * event.
     */
    private Handler uiHandler;

    public InvokeListenerMethods()
    {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public IMiveTroListener getListener() {
        return listener;
    }

    /**
     * Takes effect for callbacks already posted but not yet run, as well as for later ones.
     */
    public void setListener(IMiveTroListener listener) {
        this.listener = listener;
    }

    /**
     * placementId is final because the anonymous Runnable captures it; the listener receives that
     * value after this method has returned.
     */
    @Override
    public void shouldRequestBanner(final String placementId) {
        Profiling.sendInvokeDelegate("shouldRequestBanner");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.shouldRequestBanner(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the same Exception object on to the listener. Banner failures carry a plain
     * Exception, while interstitial and video failures carry an AdError.
     */
    @Override
    public void didFailToLoadBanner(final String placementId, final Exception exception) {
        Profiling.sendInvokeDelegate("didFailToLoadBanner");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.didFailToLoadBanner(placementId, exception);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The profiling report is sent before the null check, so display requests are counted even
     * when no listener is set.
     */
    @Override
    public void shouldDisplayBanner(final String placementId) {
        Profiling.sendInvokeDelegate("shouldDisplayBanner");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.shouldDisplayBanner(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posted after any earlier events raised on the same thread, so the listener sees
     * shouldDisplayBanner first when the two are raised in that order.
     */
    @Override
    public void didDisplayBanner(final String placementId) {
        Profiling.sendInvokeDelegate("didDisplayBanner");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.didDisplayBanner(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A listener exception here is printed and ignored; the close is not retried, and later events
     * are still delivered.
     */
    @Override
    public void didCloseBanner(final String placementId) {
        Profiling.sendInvokeDelegate("didCloseBanner");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.didCloseBanner(placementId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns before the listener runs, so the caller cannot observe whether the click handling
     * succeeded.
     */
    @Override
    public void didClickBanner(final String placementId) {
        Profiling.sendInvokeDelegate("didClickBanner");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.didClickBanner(placementId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The listener gets the same AdError reference, so changes made to that object after this call
     * are visible when the posted call runs.
     */
    @Override
    public void interstitialDidFailToLoad(final String placementId, final AdError exception) {
        Profiling.sendInvokeDelegate("interstitialDidFailToLoad");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.interstitialDidFailToLoad(placementId, exception);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports a cached interstitial for placementId; with no listener, only the profiling report
     * happens.
     */
    @Override
    public void interstitialDidCache(final String placementId) {
        Profiling.sendInvokeDelegate("interstitialDidCache");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.interstitialDidCache(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The listener call is posted, not run inline, even when this method already runs on the main
     * thread, so it waits until the current main-thread task finishes.
     */
    @Override
    public void interstitialWindowWillDisplay(final String placementId) {
        Profiling.sendInvokeDelegate("interstitialWindowWillDisplay");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.interstitialWindowWillDisplay(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * placementId is passed through without any check, so a null value reaches the listener as
     * null.
     */
    @Override
    public void interstitialWindowDidDisplay(final String placementId) {
        Profiling.sendInvokeDelegate("interstitialWindowDidDisplay");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.interstitialWindowDidDisplay(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When raised from the same thread before interstitialWindowDidClose, it reaches the listener
     * first, because posted calls keep their order.
     */
    @Override
    public void interstitialWindowWillClose(final String placementId) {
        Profiling.sendInvokeDelegate("interstitialWindowWillClose");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.interstitialWindowWillClose(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only forwards the event; this class does no cleanup of its own when the window closes.
     */
    @Override
    public void interstitialWindowDidClose(final String placementId) {
        Profiling.sendInvokeDelegate("interstitialWindowDidClose");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.interstitialWindowDidClose(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Each click produces its own posted call; repeated clicks are not merged.
     */
    @Override
    public void interstitialDidClick(final String placementId) {
        Profiling.sendInvokeDelegate("interstitialDidClick");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.interstitialDidClick(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A reward raised while no listener is set is not kept for a later listener; it is only
     * reported to profiling.
     */
    @Override
    public void interstitialReceiveReward(final String placementId) {
        Profiling.sendInvokeDelegate("interstitialReceiveReward");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.interstitialReceiveReward(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors interstitialDidCache for video placements, under its own profiling name.
     */
    @Override
    public void videoDidCache(final String placementId) {
        Profiling.sendInvokeDelegate("videoDidCache");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.videoDidCache(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Failure details arrive as an AdError, as with interstitial failures; a null exception is
     * passed on as it is.
     */
    @Override
    public void videoDidFailToLoad(final String placementId, final AdError exception) {
        Profiling.sendInvokeDelegate("videoDidFailToLoad");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.videoDidFailToLoad(placementId, exception);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * If the main looper is quitting, post returns false and the event is dropped without notice.
     */
    @Override
    public void videoWindowWillDisplay(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowWillDisplay");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.videoWindowWillDisplay(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Forwarded with placementId only; no timing or state is attached.
     */
    @Override
    public void videoWindowDidDisplay(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowDidDisplay");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.videoWindowDidDisplay(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Separate from videoWindowWillClose and videoWindowDidClose; this class forwards each one on
     * its own and imposes no order among them.
     */
    @Override
    public void videoDidDismiss(final String placementId) {
        Profiling.sendInvokeDelegate("videoDidDismiss");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.videoDidDismiss(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The listener runs on the main thread, so long work there delays other queued callbacks and
     * UI drawing.
     */
    @Override
    public void videoWindowWillClose(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowWillClose");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.videoWindowWillClose(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A listener exception is caught per call, so it does not stop later video callbacks.
     */
    @Override
    public void videoWindowDidClose(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowDidClose");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.videoWindowDidClose(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards a click for placementId; the profiling report is sent on the calling thread before
     * posting.
     */
    @Override
    public void videoPostViewDidClick(final String placementId) {
        Profiling.sendInvokeDelegate("videoPostViewDidClick");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.videoPostViewDidClick(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * As with interstitialReceiveReward, the reward reaches only a listener that is set when the
     * posted call runs; nothing is stored for later.
     */
    @Override
    public void videoReceiveReward(final String placementId) {
        Profiling.sendInvokeDelegate("videoReceiveReward");

        if(listener == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    listener.videoReceiveReward(placementId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
