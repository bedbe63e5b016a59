/* Stand-in for AdMob's AdRequest and its Builder (play-services-ads 19). The stand-in serves no targeted
   ads, so test devices and network extras are accepted and have no effect. */
package f6;

import android.os.Bundle;

public class f_2 {

    /** AdRequest.ERROR_CODE_INVALID_REQUEST: the code a load with no ad unit id fails with. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class a_2 {

        /** addTestDevice(deviceId) */
        public a_2 c(String deviceId) {
            return this;
        }

        /** addNetworkExtrasBundle(adapterClass, extras) */
        public a_2 b(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        /** build() */
        public f_2 d() {
            return new f_2();
        }
    }
}
