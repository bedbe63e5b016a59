/* Stand-in for AdMob's AdView (play-services-ads 19): a banner slot; the stand-in loads no banners. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }
}
