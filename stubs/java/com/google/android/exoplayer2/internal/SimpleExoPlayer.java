package com.google.android.exoplayer2.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.internal.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video player library's SimpleExoPlayer. It decodes nothing and plays a fixed
 * 10 s (10000 ms) in one window: after prepare it tells its listeners STATE_READY on the main
 * thread; while playWhenReady is true its position advances with SystemClock.uptimeMillis
 * (Robolectric's clock under Robolectric), and at 10 s it tells STATE_ENDED. After release it
 * tells nothing more.
 */
public class SimpleExoPlayer implements Player {
    private static final long DURATION_MS = 10000;
    private static final int STATE_IDLE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<Player.EventListener>();

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private int windowIndex;
    // Position reached before the current run; runningSince is the uptime at which the run began,
    // or -1 while the position stands still.
    private long position;
    private long runningSince = -1;

    private final Runnable ready = new Runnable() {
        @Override
        public void run() {
            state = STATE_READY;
            schedule();
            notifyState();
        }
    };

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = DURATION_MS;
            runningSince = -1;
            state = STATE_ENDED;
            notifyState();
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        schedule();
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        runningSince = -1;
        position = Math.max(0, Math.min(DURATION_MS, positionMs));
        schedule();
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        if (resetPosition) {
            windowIndex = 0;
            position = 0;
        }
        handler.post(ready);
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getCurrentPosition() {
        if (runningSince < 0) {
            return position;
        }
        return Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - runningSince);
    }

    public long getDuration() {
        return DURATION_MS;
    }

    /** Nothing is heard: the stand-in plays no sound. */
    public void setVolume(float volume) {
    }

    public void release() {
        position = getCurrentPosition();
        runningSince = -1;
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    /**
     * Folds the time run so far into the position, then, if it is ready and should play, starts a
     * new run and the timer for its end.
     */
    private void schedule() {
        position = getCurrentPosition();
        runningSince = -1;
        handler.removeCallbacks(end);
        if (playWhenReady && state == STATE_READY && !released) {
            runningSince = SystemClock.uptimeMillis();
            handler.postDelayed(end, DURATION_MS - position);
        }
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) {
            if (released) {
                return;
            }
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
