/* Stand-in for AdMob's AdRequest and its Builder (play-services-ads 19). The stand-in serves no targeted
   ads, so test devices and network extras are accepted and have no effect. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    /** The code a load with no ad unit id fails with. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {

        /**
         * The id is ignored here; AdMob's Builder records it so that device gets test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
