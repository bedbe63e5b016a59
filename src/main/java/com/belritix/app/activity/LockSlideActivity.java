/*
 * Shows a slide-to-unlock screen drawn as an overlay window above other apps, with a clock
 * refreshed every second and slider colors read from the "pref_lock" preferences. onCreate builds
 * and attaches the overlay, falling back to the activity's own content if the window manager
 * throws. Completing the slide plays a sound, removes the overlay and finishes. When the screen
 * was not launched by the lock screen, it first stores 0 under "active_lockcreen" and starts
 * LockScreenService if that service is not running. The "fromLockscreen" extra decides both that
 * branch and whether back is allowed, and onDestroy stops the clock and detaches any overlay still
 * shown.
 */
package com.belritix.app.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ncorti.slidetoact.SlideToActView;
import com.belritix.app.R;
import com.belritix.app.helpers.App;
import com.belritix.app.service.LockScreenService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LockSlideActivity extends AppCompatActivity implements SlideToActView.OnSlideCompleteListener {

    SlideToActView slider;
    RelativeLayout relativeLayout;
    RelativeLayout lockScreen;
    TextView time, date;
    /**
     * Calls updateTime, which posts this same runnable again, so it forms the one-second clock
     * loop that onDestroy cancels through m_Handler.
     */
    Runnable mRunnable;
    Handler m_Handler;
    /**
     * Stays false unless the launching intent carries "fromLockscreen" as true; getBoolean also
     * yields false when the key is absent.
     */
    Boolean isFromLockscreen = false;

    @Override
    public void onSlideComplete(SlideToActView slideToActView) {
        // The preference write and service start happen only outside the lock-screen launch, and
        // the toast appears only when the service was not already running.
        if (!isFromLockscreen) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("pref_lock", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("active_lockcreen", 0);
            edit.apply();
            if (!isServiceRunning(LockScreenService.class)) {
                startService(new Intent(getApplicationContext(), LockScreenService.class));
                Toast.makeText(LockSlideActivity.this, getString(R.string.lockscreen_set), Toast.LENGTH_SHORT).show();
            }
        }
        // The sound starts before teardown; hideLockScreen ends with finish, so onDestroy follows.
        playAlertSound();
        hideLockScreen();
    }

    private void hideLockScreen() {
        // Children are detached first, then the root is removed from the window manager.
        // removeView throws IllegalArgumentException when the root was never added there, as after
        // the addContentView fallback; the exception is only printed so that finish still runs.
        lockScreen.removeAllViews();
        try {
            if (getWindowManager() != null)
                getWindowManager().removeView(lockScreen);
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        finish();
    }

    /**
     * Writes the time as 24-hour HH:mm (9:05 pm shows "21:05") and the date as short weekday,
     * short month and day, then posts mRunnable, which calls back here one second later; the loop
     * runs until its callbacks are removed.
     */
    private void updateTime(final Handler h) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String currentTime = sdf.format(new Date());

        time.setText(currentTime);

        SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        String currentDate = sdfDate.format(new Date());

        date.setText(currentDate);

        h.postDelayed(mRunnable, 1000);
    }

    private void playAlertSound() {
        SharedPreferences prefs = getSharedPreferences("pref_lock", MODE_PRIVATE);
        // The stored value is a raw resource id; key_alert is used when none has been saved.
        int soundRes = prefs.getInt("soundChosen", R.raw.key_alert);
        // Each player is released once its sound has played.
        try {
            MediaPlayer player = MediaPlayer.create(getApplicationContext(), soundRes);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
        catch (Exception e) {
            MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.key_alert);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    /**
     * Compares each running service's class name with the fully qualified name of serviceClass and
     * returns false only when none match.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromLockscreen = extras.getBoolean("fromLockscreen");
        }

        // Inflated without a parent because the root is attached below, either as its own window
        // or as extra activity content.
        lockScreen = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_lock_slide, null);

        int overlayType;
        int windowFlags;
        // From Android O on, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps key input such as back with the activity window
        // rather than the overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            windowFlags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_PHONE;
            windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                overlayType,
                windowFlags,
                PixelFormat.TRANSLUCENT);
        // Clears translucent status in case it is set, so the status bar is not drawn translucent
        // over the overlay.
        localLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On P and later this lets the overlay extend into the display cutout along the short
            // edges.
            localLayoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Content is laid out behind the system bars, and IMMERSIVE keeps them hidden while the
        // user touches the screen instead of bringing them back on the first touch.
        lockScreen.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        try {
            if (getWindowManager() != null)
                getWindowManager().addView(lockScreen, localLayoutParams);
        }
        catch (RuntimeException e) {
            // If addView throws, for instance when drawing overlays is not permitted, the layout
            // is added to this activity's window instead, so it shows only while the activity is
            // in front.
            addContentView(lockScreen, localLayoutParams);
        }

        relativeLayout = lockScreen.findViewById(R.id.rl_slider);
        slider = lockScreen.findViewById(R.id.slider);
        time = lockScreen.findViewById(R.id.tv_time_slide);
        date = lockScreen.findViewById(R.id.tv_date_slide);

        Handler handler = new Handler();
        m_Handler = handler;
        // The runnable captures the local handler; running it once fills the clock and starts the
        // one-second loop.
        mRunnable = () -> updateTime(handler);
        mRunnable.run();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String currentTime = sdf.format(new Date());

        time.setText(currentTime);

        SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        String currentDate = sdfDate.format(new Date());

        date.setText(currentDate);

        SharedPreferences prefs = getSharedPreferences("pref_lock", MODE_PRIVATE);

        // Colors are ARGB ints saved by the slider style screen; these defaults apply until a
        // style is chosen.
        int colorOuter = prefs.getInt("OuterColor", 0xff536dfe);
        int colorInner = prefs.getInt("InnerColor", 0xfffafafa);
        int colorText = prefs.getInt("TextColor", 0xfffafafa);

        slider.setOuterColor(colorOuter);
        slider.setInnerColor(colorInner);
        slider.setTextColor(colorText);
        slider.setOnSlideCompleteListener(this);

        App.setWallpaperBlurredInto(getApplicationContext(), lockScreen.findViewById(R.id.wallpaperSlide));
    }

    @Override
    public void onBackPressed() {
        // When launched by the lock screen, back is swallowed, so completing the slide is the only
        // way out.
        if (!isFromLockscreen) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // stop the clock updates so the runnable does not outlive the activity
        if (m_Handler != null) {
            m_Handler.removeCallbacks(mRunnable);
        }
        m_Handler = null;
        // An overlay still up (back pressed, or the activity recreated) goes with the activity; after
        // the addContentView fallback its parent is a view and it goes with the activity's window.
        if (lockScreen.getParent() != null && !(lockScreen.getParent() instanceof View))
            getWindowManager().removeViewImmediate(lockScreen);
        // This only requests a collection; the runtime may ignore it.
        System.gc();
        super.onDestroy();
    }
}
