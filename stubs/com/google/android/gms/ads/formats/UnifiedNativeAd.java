/* Stand-in for AdMob's UnifiedNativeAd (play-services-ads 19): a plain native ad whose texts come from
   its ad unit id and its number in the load, with a solid colour for its icon and media. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;

public class UnifiedNativeAd {

    final int color;
    private final String headline;
    private final String body;
    private final String callToAction;
    private final NativeAd.Image icon;

    public UnifiedNativeAd(String adUnitId, int number) {
        // The alpha byte is forced to 0xFF, so the colour is always opaque.
        color = 0xFF000000 | (adUnitId + "#" + number).hashCode();
        headline = "Ad " + number + " " + adUnitId;
        body = "Sample ad " + number + " of " + adUnitId;
        callToAction = "Open ad " + number;
        icon = new NativeAd.Image(new ColorDrawable(color));
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
