/* Stand-in for ExoPlayer 2's Util: f0 is getUserAgent(Context, String appName). */
package c6;

import android.content.Context;
import android.os.Build;

public final class n0_2 {
    public static String f0(Context context, String appName) {
        return appName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
