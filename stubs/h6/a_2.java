/* Stand-in for AdMob's AppOpenAd (play-services-ads 19): a load answers on the main thread (an ad, or a
   LoadAdError where the ad unit id is empty); a shown ad reports shown and then dismissed through its
   FullScreenContentCallback. No network. */
package h6;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import f6.f_2;
import f6.m_2;
import f6.o_2;

public class a_2 {

    private final Handler main = new Handler(Looper.getMainLooper());
    private m_2 fullScreenContentCallback;

    private a_2() {
    }

    /** load(context, adUnitId, request, orientation, loadCallback) */
    public static void a(Context context, String adUnitId, f_2 request, int orientation, a_3 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) loadCallback.a(new o_2("Invalid ad unit id"));
            else loadCallback.b(new a_2());
        });
    }

    /** setFullScreenContentCallback(callback) */
    public void b(m_2 callback) {
        fullScreenContentCallback = callback;
    }

    /** show(activity): the callback is read when each event is delivered, so one set right after show
        still hears it. */
    public void c(Activity activity) {
        main.post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.d();
        });
        main.post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.a();
        });
    }

    /** AppOpenAd.AppOpenAdLoadCallback: every callback does nothing until overridden. */
    public abstract static class a_3 {

        /** onAdLoaded(ad) */
        public void b(a_2 ad) {
        }

        /** onAdFailedToLoad(error) */
        public void a(o_2 error) {
        }
    }
}
