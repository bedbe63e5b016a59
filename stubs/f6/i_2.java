/* Stand-in for AdMob's AdView (play-services-ads 19): a banner slot; the stand-in loads no banners. */
package f6;

import android.content.Context;
import android.widget.FrameLayout;

public class i_2 extends FrameLayout {

    public i_2(Context context) {
        super(context);
    }
}
