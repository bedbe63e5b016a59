/*
 * Banner ad listener that hides its AdView when a load fails and logs events while the helper's
 * debug flag is on; both fields must be set before the ad reports back.
 */
package com.belritix.app.start;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class AdBannerListener extends AdListener {

    AdHelper adHelper;

    AdView adView;

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (adHelper.debug) Log.e("TEST", "AdMob Banner Loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        adView.setVisibility(View.GONE);
        if (adHelper.debug) Log.e("TEST", "AdMob Interstitial Failed");
    }

}
