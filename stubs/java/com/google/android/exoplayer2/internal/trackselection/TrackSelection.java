package com.google.android.exoplayer2.internal.trackselection;

/** Stand-in for the video player library's TrackSelection: only its Factory is used. */
public interface TrackSelection {
    interface Factory {
    }
}
