package com.google.android.exoplayer2.internal.trackselection;

/** Stand-in for the video player library's track selector: only passed to the player factory. */
public final class DefaultTrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
