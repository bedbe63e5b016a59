/* Stand-in for ExoPlayer 2's AssetDataSource and its AssetDataSourceException (a_2): reads file:///android_asset/...
 * from the app's assets. */
package b6;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class c_2 implements k_2 {
    private final AssetManager assets;
    private Uri uri;
    private InputStream in;

    public c_2(Context context) {
        assets = context.getAssets();
    }

    @Override
    public long l(o_2 dataSpec) throws a_2 {
        uri = dataSpec.uri;
        try {
            if (in != null) in.close();
            in = assets.open(uri.getPath().substring("/android_asset/".length()));
            return in.available();
        } catch (IOException e) {
            throw new a_2(e);
        }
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
    public void close() throws IOException {
        in.close();
    }

    public static class a_2 extends IOException {
        public a_2(IOException cause) {
            super(cause);
        }
    }
}
