/*
 * Lets the user pick one of nine preset sliders shown on the screen. Sliding any one of them
 * copies its outer, inner and text colors into the "pref_lock" preferences under the keys that
 * LockSlideActivity reads. The screen then confirms with a toast, resets that slider and closes
 * itself one second later. Leaving through the up arrow first tries to show an interstitial ad
 * through AdHelper; when one is shown, the activity finishes from onInterstitialClosed rather than
 * directly.
 */
package com.belritix.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ncorti.slidetoact.SlideToActView;
import com.belritix.app.R;
import com.belritix.app.helpers.Constants;
import com.belritix.app.start.AdHelper;

public class LockSlideStyleActivity extends AppCompatActivity implements SlideToActView.OnSlideCompleteListener,
        AdHelper.InterstitialListener {

    SlideToActView slider1, slider2, slider3, slider4, slider5, slider6, slider7, slider8, slider9;
    /**
     * These hold the colors of the slider completed most recently and are written straight to
     * preferences.
     */
    int colorOuter, colorInner, textColor;

    @Override
    public boolean onSupportNavigateUp() {
        // A false result means no ad was shown, so the screen closes now; otherwise closing waits
        // for onInterstitialClosed.
        if (!AdHelper.getInstance(this).tryShowInterstitial("Back"))
            finish();

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "theme" preference picks light or dark, with dark when it is unset; setTheme must
        // run before setContentView so the layout inflates with the chosen theme.
        boolean isThemeLightMode = PreferenceManager.getDefaultSharedPreferences(this).
                getBoolean("theme", false);
        if (isThemeLightMode) {
            setTheme(R.style.LightTheme); // Light Theme
        }
        else {
            setTheme(R.style.DarkTheme); // Dark Theme
        }

        setContentView(R.layout.activity_lock_slide_style);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.left);
            actionBar.setTitle(R.string.customise_slider);
        }

        slider1 = findViewById(R.id.slider1);
        slider2 = findViewById(R.id.slider2);
        slider3 = findViewById(R.id.slider3);
        slider4 = findViewById(R.id.slider4);
        slider5 = findViewById(R.id.slider5);
        slider6 = findViewById(R.id.slider6);
        slider7 = findViewById(R.id.slider7);
        slider8 = findViewById(R.id.slider8);
        slider9 = findViewById(R.id.slider9);

        // All nine sliders share this activity as their listener, and onSlideComplete tells them
        // apart by reference.
        slider1.setOnSlideCompleteListener(this);
        slider2.setOnSlideCompleteListener(this);
        slider3.setOnSlideCompleteListener(this);
        slider4.setOnSlideCompleteListener(this);
        slider5.setOnSlideCompleteListener(this);
        slider6.setOnSlideCompleteListener(this);
        slider7.setOnSlideCompleteListener(this);
        slider8.setOnSlideCompleteListener(this);
        slider9.setOnSlideCompleteListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are initialised only while ADS_REMOVED is false, but the listener is set on every
        // resume so this activity receives the close callback.
        if (!Constants.ADS_REMOVED) {
            AdHelper.getInstance(this).initAdActions(AdHelper.ACTION_AD_ONLY);
        }
        AdHelper.getInstance(this).setInterstitialListener(this);
    }

    @Override
    public void onSlideComplete(SlideToActView slideToActView) {
        SharedPreferences prefs = getSharedPreferences("pref_lock", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // Only these nine sliders register this listener, so one branch matches, and the chosen
        // slider's current colors become the saved style.
        if (slideToActView == slider1) {
            colorOuter = slider1.getOuterColor();
            colorInner = slider1.getInnerColor();
            textColor = slider1.getTextColor();
        }
        else if (slideToActView == slider2) {
            colorOuter = slider2.getOuterColor();
            colorInner = slider2.getInnerColor();
            textColor = slider2.getTextColor();
        }
        else if (slideToActView == slider3) {
            colorOuter = slider3.getOuterColor();
            colorInner = slider3.getInnerColor();
            textColor = slider3.getTextColor();
        }
        else if (slideToActView == slider4) {
            colorOuter = slider4.getOuterColor();
            colorInner = slider4.getInnerColor();
            textColor = slider4.getTextColor();
        }
        else if (slideToActView == slider5) {
            colorOuter = slider5.getOuterColor();
            colorInner = slider5.getInnerColor();
            textColor = slider5.getTextColor();
        }
        else if (slideToActView == slider6) {
            colorOuter = slider6.getOuterColor();
            colorInner = slider6.getInnerColor();
            textColor = slider6.getTextColor();
        }
        else if (slideToActView == slider7) {
            colorOuter = slider7.getOuterColor();
            colorInner = slider7.getInnerColor();
            textColor = slider7.getTextColor();
        }
        else if (slideToActView == slider8) {
            colorOuter = slider8.getOuterColor();
            colorInner = slider8.getInnerColor();
            textColor = slider8.getTextColor();
        }
        else if (slideToActView == slider9) {
            colorOuter = slider9.getOuterColor();
            colorInner = slider9.getInnerColor();
            textColor = slider9.getTextColor();
        }

        // The keys must match those LockSlideActivity reads; apply writes asynchronously, so the
        // values may reach disk after the activity has finished.
        edit.putInt("OuterColor", colorOuter);
        edit.putInt("InnerColor", colorInner);
        edit.putInt("TextColor", textColor);
        edit.apply();

        Toast.makeText(LockSlideStyleActivity.this, R.string.slider_successfully_changed, Toast.LENGTH_SHORT).show();
        // Reset returns the thumb to its start, and the one-second delay keeps the toast and the
        // reset slider visible before the activity closes.
        slideToActView.resetSlider();
        new Handler().postDelayed(this::finish, 1000);

    }

    @Override
    public void onInterstitialClosed(String action) {
        finish();
    }
}
