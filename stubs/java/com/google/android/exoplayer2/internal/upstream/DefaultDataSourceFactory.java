package com.google.android.exoplayer2.internal.upstream;

import android.content.Context;

/** Stand-in for the video player library's data source factory: only passed around. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
    }
}
