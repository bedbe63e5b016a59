/* Stand-in for AdMob's RewardedVideoAd (play-services-ads 19): a load answers on the main thread through
   its listener (loaded, or failed where the ad unit id is empty). No network. */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            // Any non-empty unit id loads; AdMob fetches over the network.
            if (adUnitId == null || adUnitId.isEmpty()) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            else listener.onRewardedVideoAdLoaded();
        });
    }
}
