package com.google.android.exoplayer2.internal.upstream;

/**
 * Stand-in for the video player library's bandwidth meter. It is a TransferListener, as the
 * library's is, because ExoVideoActivity casts it to one.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
