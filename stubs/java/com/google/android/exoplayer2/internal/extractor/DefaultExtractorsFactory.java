package com.google.android.exoplayer2.internal.extractor;

/** Stand-in for the video player library's extractors factory: only passed around. */
public final class DefaultExtractorsFactory {
}
