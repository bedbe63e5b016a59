/* Stand-in for AdMob's legacy InterstitialAd (play-services-ads 19): a load answers on the main thread
   (loaded, or failed where the ad unit id is empty); show reports opened and then closed. No network. */
package f6;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class n_2 {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private c_2 adListener;
    private boolean loaded;

    public n_2(Context context) {
    }

    /** setAdUnitId(adUnitId) */
    public void f(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** setAdListener(listener) */
    public void d(c_2 listener) {
        adListener = listener;
    }

    /** loadAd(request) */
    public void c(f_2 request) {
        main.post(() -> {
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (adListener == null) return;
            if (loaded) adListener.L();
            else adListener.E(f_2.ERROR_CODE_INVALID_REQUEST);
        });
    }

    /** isLoaded() */
    public boolean b() {
        return loaded;
    }

    /** show(): an ad shows once; it is then opened and closed. */
    public void i() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            if (adListener != null) adListener.N();
        });
        main.post(() -> {
            if (adListener != null) adListener.B();
        });
    }
}
