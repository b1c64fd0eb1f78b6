package com.google.android.exoplayer2.internal;

import android.content.Context;

import com.google.android.exoplayer2.internal.trackselection.DefaultTrackSelector;

/** Stand-in for the video player library's factory: makes the stand-in SimpleExoPlayer. */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
