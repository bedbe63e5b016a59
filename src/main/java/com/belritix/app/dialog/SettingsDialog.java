/*
 * Shows a settings dialog with a theme toggle and a language spinner, both stored in the default
 * shared preferences. onCreate fills the spinner from the languages array resource and, on Android
 * 7 and later, lists only those also set on the device. It then narrows lang_short to match, so a
 * spinner position indexes lang_short directly. Choosing a language updates the activity's
 * resources, stores the code under "language" and restarts the activity with the same content
 * extra. Toggling the theme flips a stored flag and recreates the activity, and both actions
 * dismiss the dialog first.
 */
package com.belritix.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.belritix.app.R;
import com.belritix.app.helpers.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * Host activity; preferences, resources, the restart and the recreate all go through it.
     */
    public Activity activity;
    /**
     * Language codes in the same order as the spinner entries once onCreate has run;
     * onItemSelected indexes it by spinner position.
     */
    private String[] lang_short;
    /**
     * Passed back as the "content" extra when the activity restarts after a language change.
     */
    private int content;
    /**
     * False until the first onItemSelected call, which the spinner makes by itself for its initial
     * selection; skipping that call keeps merely opening the dialog from restarting the activity.
     */
    private boolean isChanged = false;

    public SettingsDialog(Activity activity, int content)
    {
        super(activity);
        this.activity = activity;
        this.content = content;
    }

    /**
     * Flips the stored "theme" flag, which reads as false when unset, so the first toggle stores
     * true. The dialog is dismissed before recreate rebuilds the activity with the new flag.
     */
    private void toggleTheme()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean theme = sharedPreferences.getBoolean("theme", false);

        theme = !theme;
        editor.putBoolean("theme", theme);
        editor.apply();

        //for immediate effect
        dismiss();
        activity.recreate();
    }

    /**
     * First locale of the current resource configuration: the locale list from Android 7, the
     * single deprecated field below that.
     */
    @SuppressWarnings("deprecation")
    private Locale getLocale(Context context)
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }

    /**
     * Relaunches with the activity's own launching intent plus the content extra, finishing the
     * current instance first.
     */
    private void restartActivity()
    {
        Intent intent = activity.getIntent();
        intent.putExtra("content", content);
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Sets the code as the resource locale through the deprecated updateConfiguration;
     * onItemSelected reads the language back from these same resources right after this call.
     */
    private void setLocale(String languageString)
    {
        Locale locale = new Locale(languageString);
        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_settings);

        // All app language codes; on Android 7 and later this is replaced below by the subset also
        // set on the device.
        lang_short = activity.getResources().getStringArray(R.array.languages);
        Spinner spinner = findViewById(R.id.languages);

        // Transparent window background, with the activity behind dimmed by a factor of 0.9.
        if(getWindow() != null){
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            if (wlp != null) {
                wlp.dimAmount = 0.9f;
                getWindow().setAttributes(wlp);
            }
        }

        // Spinner position to preselect; stays 0 when the active language is not among those
        // listed.
        int i = 0;
        // Sized for every app language; on Android 7 and later only the first langs.size() slots
        // are filled and the rest stay null.
        String[] lang = new String[lang_short.length];
        String active_lang = getLocale(activity).getLanguage();

        //check languages available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList localeList = LocaleList.getDefault();
            String[] dev_langs = new String[localeList.size()];
            for (int ii = 0; ii < localeList.size(); ii++) dev_langs[ii] = localeList.get(ii).getLanguage();

            // Kept in lang_short order; a language set twice on the device (e.g. two regional
            // variants) is added once.
            List<String> langs = new ArrayList<>(); //app languages that are also set on the device
            for(String lg : lang_short){
                for(String dl : dev_langs){
                    if(lg.equals(dl)) { langs.add(lg); break; }
                }
            }

            // Example: lang_short {fr, en, de}, device {de, en}, active de: langs is [en, de],
            // lang becomes [English, Deutsch, null] and i ends at 1.
            int index = 0;
            for (String temp : langs)
            {
                Locale locale = new Locale(temp);
                if (temp.equals(active_lang)) {i = index;}

                String upFirst = locale.getDisplayLanguage(locale);
                // Capitalises the first letter of the language's name as written in that language.
                lang[index] = upFirst.substring(0, 1).toUpperCase() + upFirst.substring(1);
                index++;
            }

            ArrayList<String> la = new ArrayList<>(); //drop the empty entries
            for(int y=0; y<lang.length; y++) if(lang[y] != null) la.add(lang[y]);

            //initialize spinner
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_init_item, la);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(i);

            // Without this, spinner position 0 would map to fr in the example above instead of en.
            lang_short = langs.toArray(new String[0]);
        }else{
            //older than Android 7
            int index = 0;
            // Below Android 7 every app language is listed, so spinner positions already match
            // lang_short.
            for(String temp : lang_short)
            {
                Locale locale = new Locale(temp);
                if (temp.equals(active_lang)) {i = index;}

                String upFirst = locale.getDisplayLanguage(locale);
                lang[index] = upFirst.substring(0, 1).toUpperCase() + upFirst.substring(1);
                index++;
            }

            //initialize spinner
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_init_item, lang);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(i);
        }

        // Attached after setSelection; the spinner still reports the initial selection once, and
        // isChanged absorbs that call.
        spinner.setOnItemSelectedListener(this);
        findViewById(R.id.theme_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the theme button is routed here; the spinner reports through onItemSelected.
        int id = view.getId();
        if(id == R.id.theme_button){
            toggleTheme();
        }
    }

    /**
     * After the skipped first call, applies the chosen code, stores the language read back from
     * the updated resources, resets the shared category index and restarts the activity.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if(isChanged)
        {
            setLocale(lang_short[position]);
            //save locale
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putString("language", getLocale(activity).getLanguage());
            editor.apply();

            // The category fragments scroll to this index once their data loads.
            Constants.SELECTED_CATEGORY_INDEX = 0;  //so it doesn't try to scroll to index when refresh

            dismiss();
            restartActivity();
        }else{
            isChanged = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

}
