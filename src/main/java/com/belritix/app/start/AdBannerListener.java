package com.belritix.app.start;

import android.util.Log;
import android.view.View;

import f6.c_2;
import f6.i_2;

/**
 * Hides the banner when it fails to load, so no empty slot stays. adHelper and adView must be set
 * first.
 */
class AdBannerListener extends c_2 {

    AdHelper adHelper;

    i_2 adView;

    @Override
    public void L() {
        super.L();
        if (adHelper.debug) Log.e("TEST", "AdMob Banner Loaded");
    }

    @Override
    public void E(int errorCode) {
        super.E(errorCode);
        adView.setVisibility(View.GONE);
        if (adHelper.debug) Log.e("TEST", "AdMob Interstitial Failed");
    }

}
