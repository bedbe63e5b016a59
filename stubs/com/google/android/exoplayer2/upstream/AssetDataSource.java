/* Stand-in for ExoPlayer 2's AssetDataSource and its AssetDataSourceException: reads file:///android_asset/...
 * from the app's assets. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the asset at the uri path past /android_asset/, gives the stream's available() count as
 * its length and reads from it.
 */
public class AssetDataSource implements DataSource {
    private final AssetManager assets;
    private Uri uri;
    private InputStream in;

    public AssetDataSource(Context context) {
        assets = context.getAssets();
    }

    @Override
    public long open(DataSpec dataSpec) throws AssetDataSourceException {
        uri = dataSpec.uri;
        try {
            if (in != null) in.close();
            in = assets.open(uri.getPath().substring("/android_asset/".length()));
            return in.available();
        } catch (IOException e) {
            throw new AssetDataSourceException(e);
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

    public static class AssetDataSourceException extends IOException {
        public AssetDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
