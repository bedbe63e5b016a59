package com.belritix.app.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.belritix.app.custom.LoadingDialog;

import java.util.Locale;

/**
 * Parent of the main screens: applies the language SettingsDialog saved under "language", so the
 * choice lasts across recreation and restarts, and shows a loading dialog while work runs.
 */
public class BaseActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate, so every view inflated afterwards uses the
        // saved language. With nothing saved, the device's own locale stays.
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("language", null);
        if (language != null) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = new Locale(language);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
    }

    public void showLoading() {
        // The dialog is made on first use and then kept, so repeated calls show the same dialog.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        loadingDialog.showSafely();
    }

    public void hideLoading() {
        // Before the first showLoading there is no dialog, so this does nothing.
        if (loadingDialog != null) loadingDialog.dismissSafely();
    }
}
