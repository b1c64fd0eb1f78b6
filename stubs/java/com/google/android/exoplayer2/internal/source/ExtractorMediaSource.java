package com.google.android.exoplayer2.internal.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.internal.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.internal.upstream.DataSource;

/**
 * Stand-in for the video player library's media source for one file. The stand-in player reads
 * nothing from it.
 */
public final class ExtractorMediaSource implements MediaSource {
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, Object eventListener) {
    }
}
