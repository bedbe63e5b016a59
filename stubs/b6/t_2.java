/* Stand-in for ExoPlayer 2's DefaultDataSourceFactory: its sources read http(s) URLs with HttpURLConnection, sending the
 * user agent. */
package b6;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class t_2 implements k_2.a_2 {
    private final String userAgent;

    public t_2(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public k_2 a() {
        return new k_2() {
            private Uri uri;
            private HttpURLConnection connection;
            private InputStream in;

            @Override
            public long l(o_2 dataSpec) throws IOException {
                uri = dataSpec.uri;
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                in = connection.getInputStream();
                return connection.getContentLengthLong();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return in.read(buffer, offset, length);
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() {
                connection.disconnect();
            }
        };
    }
}
