package com.google.android.exoplayer2.internal.trackselection;

import com.google.android.exoplayer2.internal.upstream.BandwidthMeter;

/** Stand-in for the video player library's adaptive track selection: only its Factory is used. */
public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
