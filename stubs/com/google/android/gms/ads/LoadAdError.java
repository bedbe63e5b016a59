/* Stand-in for AdMob's LoadAdError (play-services-ads 19): why a load failed. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
