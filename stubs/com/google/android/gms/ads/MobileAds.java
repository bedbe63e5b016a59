/* Stand-in for AdMob's MobileAds (play-services-ads 19): nothing to initialize, no network. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** The stand-in has nothing to set up. */
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new instance each call, unlike AdMob, which hands back one shared instance.
        return new RewardedVideoAd();
    }
}
