/*
 * Waits on its worker thread until the user grants the draw-over-apps permission, then brings
 * MainActivity to the front. The loop checks Settings.canDrawOverlays again and again and ends
 * once the static flag turns true, which this code sets on a grant. The flag is reset afterwards
 * so the next request polls again. Below API 23 the intent is ignored.
 */
package com.belritix.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.belritix.app.activity.MainActivity;

public class OverlayPermissionIntentService extends IntentService {

    public static boolean isPermissionEnabled = false;

    public OverlayPermissionIntentService() {
        super("OverlayPermissionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Poll until the overlay permission has been granted
            while (!isPermissionEnabled) {
                Log.e("TEST", "while permissionoverlay");
                if (Settings.canDrawOverlays(this)) {
                    Log.e("TEST", "while if permissionoverlay");
                    isPermissionEnabled = true;
                }
            }
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            isPermissionEnabled = false;
        }
    }

}
