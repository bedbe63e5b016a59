/* Stand-in for ExoPlayer 2's MediaItem: d is fromUri(Uri). */
package l4;

import android.net.Uri;

public class t1_2 {
    public final Uri uri;

    private t1_2(Uri uri) {
        this.uri = uri;
    }

    public static t1_2 d(Uri uri) {
        return new t1_2(uri);
    }
}
