/*
 * Lets the user preview a keyboard and change how it looks. A CustomKeyboardView is inflated into
 * a container with three Keyboard layouts. Colour pickers, an alpha slider and size and font
 * buttons push each change straight into that view. Key events only drive the preview's sound,
 * vibration, shift and layout switching, and no text is sent anywhere. onPause reads the view's
 * current look back and stores it in the "prefs_keyboard" preferences, and a closed interstitial
 * finishes the activity.
 */
package com.belritix.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.R;
import com.belritix.app.adapter.ColorPickAdapter;
import com.belritix.app.keyboard.CustomKeyboardView;
import com.belritix.app.start.AdHelper;

public class KeyboardActivity extends AppCompatActivity implements KeyboardView.OnKeyboardActionListener, View.OnClickListener, AdHelper.InterstitialListener {

    FrameLayout keyboardPreviewContainer;
    CustomKeyboardView keyboardView;
    /**
     * Letters, symbols and shifted symbols; onKey compares the view's current keyboard by
     * reference against these fields to decide how shift and mode change behave.
     */
    Keyboard keyboard, keyboardSymbols, keyboardSymbolsShifted;
    /**
     * Shift state cycled by onKey and passed to the view: 0 is off, 1 is a one-shot shift cleared
     * after the next key, and 2 stays until shift is pressed again.
     */
    int capsMode;
    Vibrator vibrator;


    SharedPreferences preferences;

    @Override
    public boolean onSupportNavigateUp() {
       // When no interstitial is shown, the activity finishes at once; otherwise
       // onInterstitialClosed finishes it later. Returning true marks the navigation as handled
       // either way.
       if (!AdHelper.getInstance(this).tryShowInterstitial("Back"))  finish(); return true;
    }

    @Override
    public void onClick(View v) {

        // The size and font buttons are wired in setupCustomizationViews; onPause later saves the
        // chosen values through getTextSize and getTextFont.
        switch (v.getId()) {

            case R.id.size1: keyboardView.setTextSize(50);
            break;

            case R.id.size2: keyboardView.setTextSize(60);
            break;

            case R.id.size3: keyboardView.setTextSize(70);
            break;

            case R.id.font1: keyboardView.setTextFont(Typeface.SANS_SERIF);
            break;

            case R.id.font2: keyboardView.setTextFont(Typeface.SERIF);
            break;

            case R.id.font3: keyboardView.setTextFont(Typeface.MONOSPACE);
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme has to be set before setContentView so the inflated layout picks it up.
        if (preferences.getBoolean("theme", false)) setTheme(R.style.LightTheme);
        else setTheme(R.style.DarkTheme);

        setContentView(R.layout.activity_keyboard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.left);
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        keyboardPreviewContainer = findViewById(R.id.keyboard_preview_container);
        // Inflated with no parent, so it is attached to the preview container by hand once its
        // keyboard and listener are set.
        keyboardView = (CustomKeyboardView) getLayoutInflater().inflate(R.layout.keyboard, null);

        keyboard = new Keyboard(this, R.xml.qwerty);
        keyboardSymbols = new Keyboard(this, R.xml.symbols);
        keyboardSymbolsShifted = new Keyboard(this, R.xml.symbols_shift);

        keyboardView.setKeyboard(keyboard);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setPadding(5, 5, 5, 5);
        keyboardPreviewContainer.addView(keyboardView);

        setupCustomizationViews();

    }

    private void setupCustomizationViews() {

        // Each array feeds one horizontal colour picker: background, key and text colours.
        int[] bgColors = getResources().getIntArray(R.array.bg_colors);
        int[] keyColors = getResources().getIntArray(R.array.key_colors);
        int[] textColors = getResources().getIntArray(R.array.text_colors);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Every swatch is sized to a tenth of the screen width, e.g. 1080 px wide gives 108 px.
        int space = displayMetrics.widthPixels / 10;

        RecyclerView rv = findViewById(R.id.bgColors);
        ColorPickAdapter adapter = new ColorPickAdapter(space, bgColors);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rv.setAdapter(adapter);
        // Background and text swatches pass the raw colour to the view, while key swatches go
        // through applyKeyColor to pick a drawable.
        adapter.setListener(this::applyBackground);

        rv = findViewById(R.id.keyColors);
        adapter = new ColorPickAdapter(space, keyColors);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rv.setAdapter(adapter);
        adapter.setListener(color -> applyKeyColor(keyColors, color));

        SeekBar seekBar = findViewById(R.id.keyAlphaSlide);
        // The slider is inverted: progress is 255 minus alpha, so progress 55 means alpha 200 and
        // dragging right makes keys more transparent. The listener is attached afterwards, so this
        // initial value is not written back.
        seekBar.setProgress(255 - keyboardView.getKeyAlpha());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                keyboardView.setKeyAlpha(255 - progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rv = findViewById(R.id.textColors);
        adapter = new ColorPickAdapter(space, textColors);

        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rv.setAdapter(adapter);
        adapter.setListener(this::applyTextColor);

        findViewById(R.id.size1).setOnClickListener(this);
        findViewById(R.id.size2).setOnClickListener(this);
        findViewById(R.id.size3).setOnClickListener(this);

        findViewById(R.id.font1).setOnClickListener(this);
        findViewById(R.id.font2).setOnClickListener(this);
        findViewById(R.id.font3).setOnClickListener(this);

    }

    private void applyBackground(int bg) {
        keyboardView.setBackground(bg);
    }

    private void applyTextColor(int textColor) {
        keyboardView.setTextColor(textColor);
    }

    /**
     * The picked colour is matched against the first three key_colors entries to choose the white,
     * gray or black key drawable. Any other colour falls back to white, and the array needs at
     * least three entries.
     */
    private void applyKeyColor(int[] keyColors, int keyColor) {

        int drawableResId;
        if (keyColor == keyColors[0]) drawableResId = R.drawable.key_white;
        else if (keyColor == keyColors[1]) drawableResId = R.drawable.key_gray;
        else if (keyColor == keyColors[2]) drawableResId = R.drawable.key_black;
        else drawableResId = R.drawable.key_white;

        keyboardView.setKeyColor(drawableResId);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        // The sound plays for every code before any handling. Delete does nothing else, and any
        // other key reaches the one-shot reset below.
        playKeySound(primaryCode);
        switch (primaryCode) {

            case Keyboard.KEYCODE_DELETE:
                break;

            case Keyboard.KEYCODE_SHIFT:
                // Each press cycles 0 → 1 → 2 → 0.
                capsMode++;
                if (capsMode > 2) capsMode = 0;
                if (keyboardView.getKeyboard() == keyboard) {
                    // The letter keyboard shows as shifted for both the one-shot state and the
                    // held state.
                    keyboard.setShifted(capsMode != 0);
                    keyboardView.setCapsMode(capsMode);
                }
                else {
                    // Symbol layouts have no caps lock: shift flips between the two symbol
                    // pages, whatever a key typed since has left in capsMode.
                    capsMode = keyboardView.getKeyboard() == keyboardSymbols ? 1 : 0;
                    if (capsMode == 1) keyboardView.setKeyboard(keyboardSymbolsShifted);
                    else keyboardView.setKeyboard(keyboardSymbols);
                    keyboardView.setCapsMode(0);
                }
                // Returning here skips resetOneShotShift, so a freshly set one-shot shift survives
                // its own key press.
                return;

            case Keyboard.KEYCODE_MODE_CHANGE:
                if (keyboardView.getKeyboard() == keyboard) keyboardView.setKeyboard(keyboardSymbols);
                else keyboardView.setKeyboard(keyboard);
                // Setting 1 and then letting resetOneShotShift run clears it to 0 and unshifts the
                // letters, so a layout switch always leaves shift off.
                capsMode = 1;
                keyboardView.setCapsMode(0);
                break;

        }

        // Reset custom caps mode.
        resetOneShotShift();

    }

    /**
     * Only the one-shot state is cleared; a held shift (2) survives ordinary keys.
     */
    private void resetOneShotShift() {
        if (capsMode == 1) {
            keyboard.setShifted(false);
            capsMode = 0;
            keyboardView.setCapsMode(capsMode);
        }
    }

    private void playKeySound(int primaryCode) {

        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Code 10 (newline) shares the return sound with done, and 32 (space) gets the spacebar
        // sound.
        switch (primaryCode) {

            case Keyboard.KEYCODE_DELETE:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                break;
            case Keyboard.KEYCODE_DONE:
            case 10:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
                break;
            case 32:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                break;
            default:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
                break;
        }
    }

    @Override
    public void onPress(int primaryCode) {

        // Space redraws every key. Shift, delete, mode change and newline turn off the key preview
        // popup, and any other key turns it on. A 10 ms vibration then follows each press, through
        // VibrationEffect on API 26 and above.
        switch (primaryCode) {

            case 32:
                if (keyboardView != null) keyboardView.invalidateAllKeys();
                break;

            case Keyboard.KEYCODE_SHIFT:
            case Keyboard.KEYCODE_DELETE:
            case Keyboard.KEYCODE_MODE_CHANGE:
            case 10:
                if (keyboardView != null) keyboardView.setPreviewEnabled(false);
                break;

            default:
                if (keyboardView != null) keyboardView.setPreviewEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else {
            vibrator.vibrate(10);
        }

    }

    @Override
    public void onRelease(int primaryCode) {
        // The same codes as in onPress, plus space, leave the preview off after release; all other
        // keys leave it on.
        if (primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == 10 || primaryCode == 32 || primaryCode == Keyboard.KEYCODE_SHIFT || primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
            if (keyboardView != null) keyboardView.setPreviewEnabled(false);
        } else {
            if (keyboardView != null) keyboardView.setPreviewEnabled(true);
        }
    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {
        // Swipes are only logged and change nothing.
        Log.e("TEST", "Swipe left");
    }

    @Override
    public void swipeRight() {
        Log.e("TEST", "Swipe right");
    }

    @Override
    public void swipeDown() {
        Log.e("TEST", "Swipe down");
    }

    @Override
    public void swipeUp() {
        Log.e("TEST", "Swipe up");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This is a separate file from the default preferences read for the theme, and apply
        // writes it asynchronously.
        SharedPreferences preferences = getSharedPreferences("prefs_keyboard", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("bg_color", keyboardView.getBg());
        editor.putInt("key_button", keyboardView.getKeyBg());
        editor.putInt("key_alpha", keyboardView.getKeyAlpha());
        editor.putInt("text_color", keyboardView.getTextColor());
        editor.putInt("text_size", keyboardView.getTextSize());
        editor.putInt("text_font", keyboardView.getTextFont());
        editor.apply();

    }

    @Override
    protected void onResume() {
        super.onResume();


        AdHelper adHelper = AdHelper.getInstance(this);
        // The listener is set again on each resume, so the shared helper reports to whichever
        // activity is in front.
        adHelper.setInterstitialListener(this);

    }

    @Override
    public void onInterstitialClosed(String placement) {
        // Closes the activity whatever the placement, completing the back navigation deferred in
        // onSupportNavigateUp.
        finish();
    }
}
