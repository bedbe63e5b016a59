/* Stand-in for AdMob's legacy InterstitialAd (play-services-ads 19): a load answers on the main thread
   (loaded, or failed where the ad unit id is empty); show reports opened and then closed. No network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            // Any non-empty unit id counts as loaded; AdMob fetches an ad over the network
            // instead.
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (adListener == null) return;
            if (loaded) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad shows once; it is then opened and closed. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            if (adListener != null) adListener.onAdOpened();
        });
        main.post(() -> {
            if (adListener != null) adListener.onAdClosed();
        });
    }
}
