/* Stand-in for ExoPlayer 2's DataSource and DataSource.Factory: a readable source of media bytes. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    /** Returns the source's length in bytes, -1 if unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the bytes read, -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    Uri getUri();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
