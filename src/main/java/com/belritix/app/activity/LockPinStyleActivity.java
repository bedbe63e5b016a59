/*
 * Shows pin-lock templates in a two-column grid. onCreate requests them from FirebaseData, and the
 * callback sets a new adapter when they arrive, so the grid stays empty until then. Back
 * navigation first tries an interstitial and finishes once it closes.
 */
package com.belritix.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.R;
import com.belritix.app.adapter.PinLockStyleAdapter;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.FirebaseData;
import com.belritix.app.object.PinlockTemplates;
import com.belritix.app.start.AdHelper;

public class LockPinStyleActivity extends AppCompatActivity implements
        FirebaseData.FirebasePinlockTemplatesResponse,
        AdHelper.InterstitialListener {

    RecyclerView recyclerView;
    PinLockStyleAdapter adapter;

    @Override
    public boolean onSupportNavigateUp() {
        // With no interstitial shown it finishes at once; otherwise onInterstitialClosed does.
        if (!AdHelper.getInstance(this).tryShowInterstitial("Back"))  finish(); return true;
    }

    @Override
    public void onPinlockTemplatesLoaded(PinlockTemplates[] pinlockTemplates) {
        // Each response builds a fresh adapter, replacing any earlier one.
        adapter = new PinLockStyleAdapter(LockPinStyleActivity.this, pinlockTemplates);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FirebaseData.getInstance().getPinlockTemplates(LockPinStyleActivity.this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before setContentView so the layout uses it.
        if (sharedPref.getBoolean("theme", false))
            setTheme(R.style.LightTheme);
        else
            setTheme(R.style.DarkTheme);

        setContentView(R.layout.activity_lock_pin_style);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.change_template);
            actionBar.setHomeAsUpIndicator(R.drawable.left);
        }

        recyclerView = findViewById(R.id.rvPinlockStyleRv);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

    }

    @Override
    protected void onResume() {
        super.onResume();


            // Ad actions are set up only while ads are not removed, but the close listener is
            // registered on every resume.
            if (!Constants.ADS_REMOVED) {
                AdHelper.getInstance(this).initAdActions(AdHelper.ACTION_AD_ONLY);
            }

        AdHelper.getInstance(this).setInterstitialListener(this);
    }

    @Override
    public void onInterstitialClosed(String placement) {
        // Completes the back navigation deferred in onSupportNavigateUp.
        finish();
    }
}
