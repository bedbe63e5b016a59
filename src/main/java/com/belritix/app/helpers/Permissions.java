/*
 * Helpers for Android runtime permissions and the dialogs that lead to them.
 * checkOrRequestPermission returns true at once below API 23 or when the permission is already
 * held; otherwise it starts the system request with the given code and returns false, so the
 * answer arrives later in the activity's permission result callback. Each dialog builder wires its
 * positive button to a handler that goes on to request permissions, while its negative button only
 * dismisses.
 */
package com.belritix.app.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belritix.app.R;

public class Permissions {
    public static final int GALLERY_PERMISSION = 321;

    /**
     * When the permission is missing on API 23 or later, context must be an Activity, or the cast
     * throws a ClassCastException.
     */
    public static boolean checkOrRequestPermission(Context context, String permission, Integer code) {
        boolean permissionGranted = true;
        if (isRuntimePermissionNeeded()) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                androidx.core.app.ActivityCompat.requestPermissions((Activity) context, new String[]{permission},
                        code);
            }
        }

        return permissionGranted;
    }

    /**
     * actionType is both the positive button's label resource and the value tested in
     * onAllowClicked, so only a dialog built with R.string.allow requests anything.
     */
    public static void showAllowDialog(Activity activity, int actionType, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageId);

        builder.setPositiveButton(actionType, (d, w) -> onAllowClicked(actionType, activity, d, w));
        builder.setNegativeButton(R.string.cancel, (d, w) -> onCancelClicked(d, w));
        builder.create().show();
    }

    public static void showStorageDialog(Context context, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);

        // Yes requests write access to external storage under GALLERY_PERMISSION, so the result
        // must be matched by that code.
        builder.setPositiveButton("Yes", (d, w) -> onYesClicked(context, d, w));
        builder.setNegativeButton("No", (d, w) -> onNoClicked(d, w));
        builder.create().show();
    }


    private static void onYesClicked(Context c, DialogInterface dialog, int which) {
        checkOrRequestPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE, GALLERY_PERMISSION);
    }

    private static void onNoClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onAllowClicked(int actionType, Activity activity, DialogInterface dialog, int which) {
        if (actionType == R.string.allow) {
            App.requestPhoneAndStoragePermissions(activity);
        }
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * LOLLIPOP_MR1 is API 22, so this is true from API 23 on, where permissions are granted at run
     * time.
     */
    public static boolean isRuntimePermissionNeeded() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
