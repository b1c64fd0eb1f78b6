package com.google.android.exoplayer2.internal.trackselection;

/** Stand-in for the video player library's TrackSelectionArray: only passed to listeners. */
public final class TrackSelectionArray {
}
