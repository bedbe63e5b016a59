/*
 * Shows a full-screen pattern lock as a window overlay, with a live clock and a blurred wallpaper.
 * It runs in one of two modes chosen by the "fromLockscreen" extra. From the lock screen, a drawn
 * pattern is compared with the one stored in "pref_lock", and a match plays a sound and removes
 * the overlay. Otherwise it runs setup: the first pattern is written to Paper and the second must
 * match it. On a match the pattern is saved to preferences, LockScreenService is started and the
 * lock is flagged active. A Handler loop refreshes the clock every second until onDestroy stops
 * it.
 */
package com.belritix.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.belritix.app.R;
import com.belritix.app.helpers.App;
import com.belritix.app.service.LockScreenService;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LockPatternActivity extends AppCompatActivity {

    RelativeLayout lockScreen;
    PatternLockView mPatternLockView;
    TextView text, time, date;
    /**
     * Paper key holding the first setup pattern until the confirmation draw is compared with it.
     */
    String save_patern_key = "pattern_code";
    String final_pattern = "";
    /**
     * Setup stage: 0 waits for the first pattern, 1 for the confirmation, and anything higher
     * means the pattern is already saved.
     */
    int attemptCount = 0;
    Boolean isFromLockscreen = false;
    Handler m_Handler;
    Runnable mRunnable;

    /**
     * Removes the overlay window, then finishes. When the layout was never added to the window
     * manager, the IllegalArgumentException is caught so finish still runs.
     */
    private void dismissLockScreen() {

        lockScreen.removeAllViews();
        try {
            if (getWindowManager() != null) {
                getWindowManager().removeView(lockScreen);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        finish();
    }


    private void updateClock(Handler hand) {

        // Formatted fresh on each tick in the default locale; "HH:mm" is a 24-hour clock, e.g.
        // 09:05.
        String currentHour = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        time.setText(currentHour);

        String currentDate = new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(new Date());
        date.setText(currentDate);
        // Reschedules itself every second until onDestroy removes it.
        hand.postDelayed(mRunnable, 1000);
    }

    private void playUnlockSound() {

        SharedPreferences settings_sound = getSharedPreferences("pref_lock", MODE_PRIVATE);
        // Plays the sound id saved under "soundChosen", falling back to key_alert.
        // MediaPlayer.create returns null on failure, so the resulting exception is caught and the
        // default sound is played instead.
        int rawid = settings_sound.getInt("soundChosen", R.raw.key_alert);

        // Each player is released once its sound has played.
        try {
            MediaPlayer player = MediaPlayer.create(getApplicationContext(), rawid);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (Exception e) {
            MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.key_alert);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    @Override
    public void onBackPressed() {

        // When opened from the lock screen, back is ignored, so the overlay only goes away through
        // a matching pattern.
        if (!isFromLockscreen)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromLockscreen = extras.getBoolean("fromLockscreen");
        }

        lockScreen = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_lock_pattern, null);

        int overlayType;
        int overlayFlag;

        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            overlayFlag = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        else {
            overlayType = WindowManager.LayoutParams.TYPE_PHONE;
            overlayFlag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                overlayType,
                overlayFlag,
                PixelFormat.TRANSLUCENT);

        params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above the overlay also extends into the display cutout on the short
            // edges.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        lockScreen.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE
        );

        // If adding the overlay window throws, the layout is attached to the activity's own
        // content instead. This is why onDestroy checks which kind of parent it ended up with.
        try {
            if (getWindowManager() != null) {
                getWindowManager().addView(lockScreen, params);
            }
        } catch (RuntimeException e) {
            addContentView(lockScreen, params);
        }

        // Paper must be initialised before the listener reads or writes its book.
        Paper.init(this);

        mPatternLockView = lockScreen.findViewById(R.id.pattern_lock_view);

        mPatternLockView.setDotAnimationDuration(500);
        mPatternLockView.setDotNormalSize(40);
        mPatternLockView.setDotSelectedSize(75);

        // Tactile feedback is switched off on API 26 and 27 only.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
            mPatternLockView.setTactileFeedbackEnabled(false);

        text = lockScreen.findViewById(R.id.tv_pattern_screen);
        time = lockScreen.findViewById(R.id.time);
        date = lockScreen.findViewById(R.id.date);

        Handler handler = new Handler();
        m_Handler = handler;
        // The runnable captures the handler so updateClock can post it again; running it once here
        // paints the clock immediately.
        mRunnable = () -> updateClock(handler);
        mRunnable.run();

        if (isFromLockscreen) {
            text.setText(getString(R.string.insert_pattern));
        }

        mPatternLockView.addPatternLockListener(new PatternLockViewListener() {

                               @Override
                               public void onComplete(final List<PatternLockView.Dot> p) {
                                   // The editor created here is reused when setup saves the
                                   // confirmed pattern; this first apply has nothing to commit.
                                   SharedPreferences settings = getSharedPreferences("pref_lock", MODE_PRIVATE);
                                   SharedPreferences.Editor editor = settings.edit();
                                   editor.apply();

                                   final_pattern = PatternLockUtils.patternToString(mPatternLockView, p);

                                   if (isFromLockscreen) {
                                       text.setText("");
                                       // "00000" is the default returned when no pattern has been
                                       // saved; in that case a drawing only clears the prompt
                                       // text.
                                       if (!settings.getString("patternSharedPref", "00000").equals("00000")) {
                                           if (settings.getString("patternSharedPref", "00000").equals(final_pattern)) {
                                               playUnlockSound();
                                               dismissLockScreen();
                                           } else {
                                               text.setText(getString(R.string.incorrect_try_again));
                                               final_pattern = PatternLockUtils.patternToString(mPatternLockView, p);

                                               // The view is cleared so the user can draw again;
                                               // failed attempts are not counted or limited.
                                               mPatternLockView.clearPattern();

                                           }
                                       }
                                   } else {

                                       // First setup draw: the pattern goes to Paper, the user is
                                       // asked to repeat it, and the dots are cleared after 400
                                       // ms.
                                       if (attemptCount == 0) {
                                           text.setText(getString(R.string.re_enter_pattern));
                                           new Handler().postDelayed(this::resetPatternView, 400);

                                           Paper.book().write(save_patern_key, final_pattern);
                                           attemptCount++;
                                       } else if (attemptCount == 1) {

                                           // The confirmation must equal the Paper copy. A match
                                           // saves the pattern, starts the service, sets
                                           // active_lockcreen to 1 and closes after 400 ms. A
                                           // mismatch returns to stage 0, so both draws must be
                                           // repeated.
                                           String pat = Paper.book().read(save_patern_key);
                                           if (final_pattern.equals(pat)) {

                                               text.setText(R.string.pattern_saved);

                                               editor.putString("patternSharedPref", pat);
                                               editor.apply();

                                               startService(new Intent(getApplicationContext(), LockScreenService.class));
                                               Toast.makeText(getApplicationContext(), getString(R.string.lockscreen_set), Toast.LENGTH_SHORT).show();

                                               SharedPreferences lockPrefs = getApplicationContext().getSharedPreferences("pref_lock", MODE_PRIVATE);
                                               SharedPreferences.Editor lockEditor = lockPrefs.edit();

                                               lockEditor.putInt("active_lockcreen", 1);
                                               lockEditor.apply();
                                               attemptCount++;
                                               new Handler().postDelayed(this::onUnlockComplete, 400);

                                           } else {
                                               text.setText(R.string.second_pattern_doesnt_match);
                                               attemptCount = 0;
                                               mPatternLockView.clearPattern();
                                           }
                                       } else {

                                           text.setText("");
                                           // After setup has saved the pattern, another matching
                                           // draw dismisses the screen and a mismatch is ignored.
                                           String pat = Paper.book().read(save_patern_key);

                                           if (final_pattern.equals(pat)) {
                                               playUnlockSound();
                                               dismissLockScreen();
                                           }

                                       }
                                   }

                               }

                               // Runs from the delayed post once the confirmation matched: clears
                               // the dots, plays the sound and closes.
                               private void onUnlockComplete() {
                                 mPatternLockView.clearPattern();
                                 playUnlockSound();
                                 dismissLockScreen();
                               }

                               private void resetPatternView() {

                                   mPatternLockView.clearPattern();
                               }

                               @Override
                               public void onProgress(List<PatternLockView.Dot> ids) {

                               }

                               @Override
                               public void onStarted() {

                               }

                               @Override
                               public void onCleared() {

                               }


                           }
        );

        ImageView background = lockScreen.findViewById(R.id.background);
        App.setWallpaperBlurredInto(getApplicationContext(), background);

    }

    @Override
    protected void onDestroy() {
        // Removing the callback ends the self-rescheduling clock loop, which would otherwise keep
        // posting after the activity is gone.
        if (m_Handler != null) m_Handler.removeCallbacks(mRunnable);
        m_Handler = null;
        // An overlay still up (back pressed during setup, or the activity recreated) goes with the
        // activity; after the addContentView fallback its parent is a view and it goes with the window.
        if (lockScreen.getParent() != null && !(lockScreen.getParent() instanceof View))
            getWindowManager().removeViewImmediate(lockScreen);
        System.gc();
        super.onDestroy();
    }
}
