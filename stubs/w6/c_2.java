/* Stand-in for AdMob's RewardedVideoAd (play-services-ads 19): a load answers on the main thread through
   its listener (loaded, or failed where the ad unit id is empty). No network. */
package w6;

import android.os.Handler;
import android.os.Looper;

import f6.f_2;

public class c_2 {

    private d_2 listener;

    /** setRewardedVideoAdListener(listener) */
    public void b(d_2 listener) {
        this.listener = listener;
    }

    /** loadAd(adUnitId, request) */
    public void a(String adUnitId, f_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) listener.p0(f_2.ERROR_CODE_INVALID_REQUEST);
            else listener.k1();
        });
    }
}
