package com.google.android.exoplayer2.internal.upstream;

/** Stand-in for the video player library's TransferListener: only passed around. */
public interface TransferListener<S> {
}
