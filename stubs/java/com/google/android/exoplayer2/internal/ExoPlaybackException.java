package com.google.android.exoplayer2.internal;

/**
 * Stand-in for the video player library's playback error. The stand-in player decodes nothing
 * and never raises one.
 */
public final class ExoPlaybackException extends Exception {
    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }
}
