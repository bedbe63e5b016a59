/*
 * Splash screen that shows an animated logo for a configured time and then opens MainActivity,
 * possibly with an app-open ad in between. onCreate applies the theme and fullscreen flags,
 * records whether ads are removed, initializes the ad and Firebase SDKs and calls showSplashAd.
 * The countdown and the ad callbacks race to navigate, and appOpenOpened and isFinishing decide
 * which one does it. The static showAppOpen flag stops a late-loading ad from appearing once the
 * countdown ends.
 */
package com.belritix.app.start;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.belritix.app.R;
import com.belritix.app.activity.MainActivity;
import com.belritix.app.helpers.Constants;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

public class StartActivity extends Activity implements AdHelper.AppOpenListener {

    /**
     * Read by AdHelper when an app-open ad loads. The timer and a load failure set it to false,
     * and nothing in this code sets it back to true.
     */
    public static boolean showAppOpen = true;

    /**
     * Null until the first isFirstTime call, which caches the stored value.
     */
    private Boolean firstTime = null;
    private Boolean appOpenOpened = false;

    /**
     * The first call on a fresh install reads true and stores false immediately, so only that
     * launch counts as first; later calls in this activity return the cached value.
     */
    private boolean isFirstTime() {
        if (firstTime == null) {
            SharedPreferences mPreferences = this.getSharedPreferences("first_time", Context.MODE_PRIVATE);
            firstTime = mPreferences.getBoolean("firstTime", true);
            if (firstTime) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("firstTime", false);
                editor.commit();
            }
        }
        return firstTime;
    }

    private void showSplashAd() {
        // No ad is loaded on the very first launch or after ads were removed; the splash just
        // times out.
        if(isFirstTime() || Constants.ADS_REMOVED){
            startSplashTimer();
        }else {
            if(getString(R.string.appOpen_adMob).equalsIgnoreCase("") ||
                    getString(R.string.appOpen_adMob).equalsIgnoreCase("0")) {
                startSplashTimer();
                return;
            }

            // The ad load and the timer run in parallel, and whichever outcome comes first decides
            // navigation.
            AdHelper.getInstance(this).loadAppOpenAd(this);
            startSplashTimer();
        }
    }

    private void startSplashTimer() {
        // Duration in milliseconds from resources; ticks are ignored and only onFinish matters.
        int splashDuration = getResources().getInteger(R.integer.splashDuration);
        CountDownTimer splashTimer = new CountDownTimer(splashDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                showAppOpen = false;
                // While an app-open ad is showing, navigation waits for onAppOpenClosed; once the ad's
                // close or failure has already moved on (finishing this screen), the timer does not again.
                if(!appOpenOpened && !isFinishing())
                    navigateToMain();
            }
        };
        splashTimer.start();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAppOpenClosed() {
        appOpenOpened = false;
        navigateToMain();
    }

    /**
     * Finishing here marks the activity as finishing, which the timer and the failure callback
     * check so they don't launch a second main screen.
     */
    public void navigateToMain() {
        startActivity(new Intent(this, MainActivity.class));
        StartActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme is set before setContentView so that it applies to the inflated layout.
        if (prefs.getBoolean("theme", false)) {
            setTheme(R.style.LightTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }

        // requestFeature must run before setContentView, otherwise the window throws.
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |     // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN);      // hide status bar

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.dialog_splash);

        // Stored in a shared static for other screens; it also decides whether the ad SDK is
        // initialised below.
        Constants.ADS_REMOVED = prefs.getBoolean("adsRemoved", false);

        if (!Constants.ADS_REMOVED)
            MobileAds.initialize(this, getString(R.string.app_id));

        FirebaseApp.initializeApp(this);

        // One full turn about the vertical axis every 3.6 seconds, repeated indefinitely.
        ObjectAnimator logoAnimator = ObjectAnimator.ofFloat(findViewById(R.id.splash_image), "rotationY", 0.0f, 360f);
        logoAnimator.setDuration(3600);
        logoAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        logoAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        logoAnimator.start();

        Typeface myTypeface = ResourcesCompat.getFont(this, R.font.prompt);

        ((TextView)findViewById(R.id.title)).setTypeface(myTypeface);

        showSplashAd();
    }

    @Override
    public void onAppOpened() {
        appOpenOpened = true;
    }

    @Override
    public void onAppOpenFailed() {
        // A load that fails after the splash timer has moved on starts no second main screen.
        if(!isFinishing())
            navigateToMain();
    }

}
