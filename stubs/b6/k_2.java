/* Stand-in for ExoPlayer 2's DataSource and DataSource.Factory (a_2): a readable source of media bytes. */
package b6;

import android.net.Uri;

import java.io.IOException;

public interface k_2 {
    /** open(DataSpec): returns the source's length in bytes, -1 if unknown. */
    long l(o_2 dataSpec) throws IOException;

    /** Returns the bytes read, -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    Uri getUri();

    void close() throws IOException;

    interface a_2 {
        /** createDataSource() */
        k_2 a();
    }
}
