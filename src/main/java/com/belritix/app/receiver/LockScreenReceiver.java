/*
 * Reacts to system broadcasts by bringing up the lock screen chosen in preferences, but only once
 * two runtime permissions and the overlay permission are granted. onReceive loads the "pref_lock"
 * preferences into a field and then dispatches by action. Boot reconciles the lock service,
 * screen-off and a preview action start the lock activity at once, and phone-state changes go
 * through a small call tracker. The tracker keeps its ringing and answered flags in static fields
 * so they survive between broadcasts, and it relaunches the lock screen only after a missed call.
 */
package com.belritix.app.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.belritix.app.activity.LockPatternActivity;
import com.belritix.app.activity.LockPinActivity;
import com.belritix.app.activity.LockSlideActivity;
import com.belritix.app.helpers.App;
import com.belritix.app.helpers.AppState;
import com.belritix.app.service.LockScreenService;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Assigned at the top of onReceive and read by the handlers, so they must only be called after
     * that assignment.
     */
    SharedPreferences prefs;
    /**
     * Gates the missed-call relaunch in handlePhoneStateChange; this class only reads it, so while
     * it is false, phone-state broadcasts change nothing.
     */
    public static boolean shouldRestartLockScreen = false;
    /**
     * Static so that state recorded by one broadcast is still there when the next one arrives,
     * even if a new receiver instance handles it.
     */
    private static boolean sWasRinging = false;
    private static boolean sIsCallReceived = false;

    public static final String ACTION_PREVIEW_LOCK_ACTIVITY_SUFFIX = ".LockScreenReceiver.PREVIEW_LOCKSCREEN";

    /**
     * Returns 0, 1 or 2, counting one for each of external-storage read and phone-state read that
     * is not granted.
     */
    private int countMissingPermissions(Context context) {
        int count = 0;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            count++;
        }

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            count++;
        }
        return count;
    }

    /**
     * Follows the call states across broadcasts. Ringing then idle relaunches the lock; ringing,
     * off-hook, idle does not. An unknown or missing state extra matches no branch and leaves the
     * flags as they were.
     */
    private void handlePhoneStateChange(Context context, Intent intent) {
        int activeLockcreen = prefs.getInt("active_lockcreen", 0);
        // When the service is not running or the restart flag is false, flags are neither recorded
        // nor cleared.
        if (App.isServiceRunning(LockScreenService.class, context) && shouldRestartLockScreen) {

            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Calling equalsIgnoreCase on the constant means a null state extra just fails every
            // comparison.
            if (TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(stateStr)) {
                sWasRinging = true;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equalsIgnoreCase(stateStr)) {
                sIsCallReceived = true;
            }

            else if (TelephonyManager.EXTRA_STATE_IDLE.equalsIgnoreCase(stateStr)) {
                Log.e("STATUS", "IDLE");
                // Show the lock screen again after a call that rang but was not answered
                if (sWasRinging && !sIsCallReceived) {
                    launchLockActivity(context, activeLockcreen);
                }
                // Every call ends here, answered or not, so the next one starts with clear flags.
                sWasRinging = false;
                sIsCallReceived = false;
            }
        }
    }

    /**
     * At boot, a running lock service is started again and the lock activity shown; otherwise a
     * stop request is sent for the service.
     */
    private void ensureLockService(Context context) {
        int activeLockcreen = prefs.getInt("active_lockcreen", 0);
        if (App.isServiceRunning(LockScreenService.class, context)) {
            Intent serviceIntent = new Intent(context, LockScreenService.class);
            context.startService(serviceIntent);

            launchLockActivity(context, activeLockcreen);
        } else {
            Intent serviceIntent = new Intent(context, LockScreenService.class);
            context.stopService(serviceIntent);
        }
    }

    /**
     * Maps the stored index to an activity: 0 slide, 1 pattern, 2 PIN; any other value leaves the
     * intent without a component.
     */
    private void launchLockActivity(Context context, int activeLockcreen) {

        Intent lockIntent = new Intent();
        if(activeLockcreen == 0){
            lockIntent.setComponent(new ComponentName(context.getApplicationContext(), LockSlideActivity.class));
        } else if(activeLockcreen == 1){
            lockIntent.setComponent(new ComponentName(context.getApplicationContext(), LockPatternActivity.class));
        } else if(activeLockcreen == 2){
            lockIntent.setComponent(new ComponentName(context.getApplicationContext(), LockPinActivity.class));
        }
        lockIntent.putExtra("fromLockscreen", true);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Required because the receiver's context is not an activity, so the lock activity has to
        // start in a task of its own.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the app is not visible, the lock activity replaces everything in its task instead
        // of stacking on top of it.
        if(!AppState.getInstance().isVisible()){
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // A failure to start is printed and swallowed so the broadcast still completes normally.
        try {
            context.startActivity(lockIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Overlay permission is a runtime grant only from API 23; older releases report true.
     */
    public boolean hasOverlayPermission(Context context){
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(context);
        }
        return result;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.e("RECEIVER", String.valueOf(countMissingPermissions(context)));

        // With either permission missing, or without the overlay grant checked next, every action
        // is ignored.
        if(countMissingPermissions(context) > 0) return;

        if(!hasOverlayPermission(context)) return;

        prefs = context.getSharedPreferences("pref_lock", Context.MODE_PRIVATE);
        int activeLockcreen = prefs.getInt("active_lockcreen", 0);

        // The preview action is the string form of the application context followed by the suffix,
        // compared case-insensitively in the default branch.
        String previewLockScreenActivity = context.getApplicationContext() +
                ACTION_PREVIEW_LOCK_ACTIVITY_SUFFIX;

        if(intent.getAction() != null){

            // Screen-on is only logged; the lock activity is started on screen-off instead.
            switch(intent.getAction()){
                case Intent.ACTION_BOOT_COMPLETED:
                    Log.e("TEST", "ACTION_BOOT_COMPLETED");
                    ensureLockService(context);
                    break;

                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    Log.e("TEST", "ACTION_PHONE_STATE_CHANGED");
                    handlePhoneStateChange(context, intent);
                    break;

                case Intent.ACTION_SCREEN_ON:
                    Log.e("TEST", "ACTION_SCREEN_ON");
                    break;

                case Intent.ACTION_SCREEN_OFF:
                    launchLockActivity(context, activeLockcreen);
                    Log.e("TEST", "ACTION_SCREEN_OFF");
                    break;

                default:
                    if(previewLockScreenActivity.equalsIgnoreCase(intent.getAction()))
                        launchLockActivity(context, activeLockcreen);
                    break;
            }
        }
    }
}
