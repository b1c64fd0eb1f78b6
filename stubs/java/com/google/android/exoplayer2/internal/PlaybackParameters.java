package com.google.android.exoplayer2.internal;

/** Stand-in for the video player library's PlaybackParameters: only passed to listeners. */
public final class PlaybackParameters {
}
