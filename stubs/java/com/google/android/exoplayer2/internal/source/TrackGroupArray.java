package com.google.android.exoplayer2.internal.source;

/** Stand-in for the video player library's TrackGroupArray: only passed to listeners. */
public final class TrackGroupArray {
}
