/* Stand-in for AdMob's MobileAds (play-services-ads 19): nothing to initialize, no network. */
package f6;

import android.content.Context;

public class q_2 {

    /** initialize(Context, appId): the stand-in has nothing to set up. */
    public static void b(Context context, String appId) {
    }

    /** getRewardedVideoAdInstance(Context). */
    public static w6.c_2 a(Context context) {
        return new w6.c_2();
    }
}
