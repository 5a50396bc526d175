package com.telraren.eitvplay.player.hls;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

/**
 * Reads a downloaded HLS stream: the playlist and its segments, which the download task stores as
 * plain files side by side.
 */
public class LocalHlsDataSourceFactory implements DataSource.Factory {

    @Override
    public DataSource createDataSource() {
        // Every read goes to the local file system, with a new source for each request.
        return new FileDataSource();
    }
}
