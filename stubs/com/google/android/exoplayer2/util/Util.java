/* Stand-in for ExoPlayer 2's Util: getUserAgent(Context, String appName). */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    public static String getUserAgent(Context context, String appName) {
        // ExoPlayer adds the app and library versions; this stub does not.
        return appName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
