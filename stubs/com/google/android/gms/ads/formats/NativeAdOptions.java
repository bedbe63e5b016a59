/* Stand-in for AdMob's NativeAdOptions and its Builder (play-services-ads 19): the plain native ads have
   no options. */
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
