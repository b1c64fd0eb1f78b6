package com.google.android.exoplayer2.internal.source;

/** Stand-in for the video player library's MediaSource: what the player is prepared with. */
public interface MediaSource {
}
