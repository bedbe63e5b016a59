/* Stand-in for ExoPlayer 2's DataSpec: the Uri a data source opens. */
package b6;

import android.net.Uri;

public class o_2 {
    public final Uri uri;

    public o_2(Uri uri) {
        this.uri = uri;
    }
}
