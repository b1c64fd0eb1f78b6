package com.google.android.exoplayer2.internal.upstream;

/** Stand-in for the video player library's DataSource: only its Factory is passed around. */
public interface DataSource {
    interface Factory {
    }
}
