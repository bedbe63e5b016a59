/*
 * Lists the app's raw sound resources whose names start with "key_" in a vertical list, handing
 * them to LockSoundAdapter as reflected fields. Up navigation tries an interstitial through
 * AdHelper and finishes either directly or when the ad closes, and the adapter's player is
 * released when the activity is destroyed.
 */
package com.belritix.app.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.R;
import com.belritix.app.adapter.LockSoundAdapter;
import com.belritix.app.start.AdHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LockSoundActivity extends AppCompatActivity implements AdHelper.InterstitialListener {

    LockSoundAdapter adapter;

    @Override
    public boolean onSupportNavigateUp() {
        if (!AdHelper.getInstance(this).tryShowInterstitial("Back"))
            finish();

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isThemeLightMode = PreferenceManager.getDefaultSharedPreferences(this).
                getBoolean("theme", false);
        if (isThemeLightMode) {
            setTheme(R.style.LightTheme); // Light Theme
        }
        else {
            setTheme(R.style.DarkTheme); // Dark Theme
        }

        setContentView(R.layout.activity_lock_sound);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.lockscreen_sounds);
            actionBar.setHomeAsUpIndicator(R.drawable.left);
        }

        // collect the raw resources that are lockscreen sounds
        Field[] fields = R.raw.class.getFields();
        List<Field> fieldList = new ArrayList<>();

        // getFields returns public fields in no particular order, so the list order is
        // unspecified; only names with the "key_" prefix are kept, which includes key_alert, the
        // default sound.
        for (Field field : fields) {
            if (field.getName().startsWith("key_"))
                fieldList.add(field);
        }

        RecyclerView rvSounds = findViewById(R.id.rvLockscreenSounds);
        rvSounds.setLayoutManager(new LinearLayoutManager(this));
        // If no raw resource matches, the adapter receives an empty array.
        adapter = new LockSoundAdapter(this, fieldList.toArray(new Field[0]));
        rvSounds.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is registered again on each resume so the interstitial close callback reaches this
        // screen.
        AdHelper.getInstance(this).setInterstitialListener(this);
    }

    @Override
    protected void onDestroy() {
        // Lets the adapter release its player before the activity goes away; adapter is always set
        // in onCreate.
        adapter.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onInterstitialClosed(String action) {
        finish();
    }
}
