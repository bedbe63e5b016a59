/* Stand-in for AdMob's AdLoader and its Builder (play-services-ads 19): a load answers on the main
   thread with the asked number of plain native ads made from the ad unit id, or, where the unit id is
   empty, with one failure per asked ad. No network. */
package f6;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class e_2 {

    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private final c_2 adListener;

    private e_2(a_2 builder) {
        adUnitId = builder.adUnitId;
        adLoadedListener = builder.adLoadedListener;
        adListener = builder.adListener;
    }

    /** loadAds(request, maxNumberOfAds) */
    public void b(f_2 request, int maxNumberOfAds) {
        Handler main = new Handler(Looper.getMainLooper());
        for (int i = 1; i <= maxNumberOfAds; i++) {
            int number = i;
            main.post(() -> {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (adListener != null) adListener.E(f_2.ERROR_CODE_INVALID_REQUEST);
                } else if (adLoadedListener != null) {
                    adLoadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(adUnitId, number));
                }
            });
        }
    }

    public static class a_2 {

        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private c_2 adListener;

        public a_2(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /** forUnifiedNativeAd(listener) */
        public a_2 e(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            adLoadedListener = listener;
            return this;
        }

        /** withAdListener(listener) */
        public a_2 f(c_2 listener) {
            adListener = listener;
            return this;
        }

        /** withNativeAdOptions(options): the plain ads have no options to apply. */
        public a_2 g(j6.c_2 options) {
            return this;
        }

        /** build() */
        public e_2 a() {
            return new e_2(this);
        }
    }
}
