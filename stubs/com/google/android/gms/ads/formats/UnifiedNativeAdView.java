/* Stand-in for AdMob's UnifiedNativeAdView (play-services-ads 19): the frame of a native ad. The app
   fills the texts and icon; setNativeAd fills the media view. The stand-in tracks no clicks or
   impressions, so the headline and call-to-action views are only accepted. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    private View iconView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        if (mediaView != null) mediaView.setBackgroundColor(ad.color);
    }
}
