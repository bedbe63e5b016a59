/* Stand-in for AdMob's MediaView (play-services-ads 19): the slot of an ad's main media; the ad view
   fills it with the ad's colour. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
