/*
 * Sets up process-wide state when the Application is created: a shared Gson, a default user, the
 * Facebook SDK, vector resource support, and Firebase Remote Config, whose content_order value is
 * parsed into Constants. It also offers static helpers for activities and fragments. The
 * permission helpers return true only when access is already granted; otherwise they start a
 * system request or settings screen and return false, so callers check again once the result comes
 * back. Other helpers query keyboard, service, network and storage state, set system UI flags on a
 * decor view, and load a blurred copy of the wallpaper into an ImageView.
 */
package com.belritix.app.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.belritix.app.R;
import com.belritix.app.object.ContentOrder;
import com.belritix.app.object.User;
import com.belritix.app.service.OverlayPermissionIntentService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.facebook.FacebookSdk;

public class App extends Application {

    /**
     * Assigned in onCreate, so it is null for any code that reads it before the Application has
     * been created.
     */
    public static Gson gson;

    /**
     * Returns true only when read-storage and phone-state are both already granted. Otherwise it
     * requests just the missing ones in one system dialog and returns false; the answer reaches
     * the activity's onRequestPermissionsResult with REQUEST_CODE_MULTIPLE_PERMISSIONS. Example:
     * if storage is granted and phone is denied, the request holds READ_PHONE_STATE alone.
     */
    public static boolean requestPhoneAndStoragePermissions(Activity context) {
        List<String> permissions = new ArrayList<>();

        int storagePermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int phonePermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (phonePermissionCheck != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_PHONE_STATE);

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(context, permissions.toArray(new String[0]), Constants.REQUEST_CODE_MULTIPLE_PERMISSIONS);
        } else
            return true;

        return false;
    }

    /**
     * Write-settings access is checked first. While it is missing, a dialog is shown, storage is
     * not requested on this call, and false is returned, so the caller must call again after
     * returning from settings. Only with settings access does it check write-storage, returning
     * true or starting a request with REQUEST_EXTERNAL_STORAGE_CODE.
     */
    public static boolean requestWriteStoragePermission(Activity context) {
        //ask permission to change system settings if necessary.
        if (requestWriteSettingsPermission(context)) {
            //check for write external storage permission.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                return true;
            else {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.REQUEST_EXTERNAL_STORAGE_CODE
                );
            }
        }
        return false;
    }

    /**
     * Below Android M this returns true. From M on, without the grant it starts
     * OverlayPermissionIntentService, opens this package's overlay settings page through the
     * fragment so the result reaches that fragment's onActivityResult, and returns false.
     * requireContext throws if the fragment is not attached.
     */
    public static boolean requestOverlayPermission(Fragment fragment) {
        //ask for overLay Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(fragment.requireContext())) {
                Intent serviceIntent = new Intent(fragment.requireContext(), OverlayPermissionIntentService.class);
                fragment.requireContext().startService(serviceIntent);
                fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + fragment.requireContext().getPackageName())), 555);
            } else return true;
        } else return true;

        return false;
    }

    /**
     * Returns whether settings could be written at the moment of the call. The dialog does not
     * block, so a false result stays false even if the user grants access afterwards.
     */
    private static boolean requestWriteSettingsPermission(final Activity context) {
        boolean settingsCanWrite = true;

        // from Android M on, modifying system settings needs an explicit permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(context);
            if (!settingsCanWrite) {
                // ask the user to open the write settings screen
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.permission_denied));
                builder.setMessage(context.getString(R.string.permission_writesettings_ringtone_settings));
                builder.setPositiveButton(context.getString(R.string.goToSettings),
                        (final DialogInterface dialog, int id) -> openWriteSettingsScreen(context, dialog, id));
                builder.setNegativeButton(context.getString(R.string.cancel),
                        (final DialogInterface dialog, int id) -> onDialogNegativeClick(dialog, id));
                builder.setOnCancelListener((final DialogInterface dialog) -> onDialogCancelled(dialog));

                builder.show();
            }
        }
        return settingsCanWrite;
    }

    public static void toggleLightStatusBar(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // XOR flips only the light-status-bar bit and keeps the others, so two calls restore
            // the original state.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isDefaultInputMethodEnabled(Context context) {

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //check if this app's keyboard is the default input method
        for (InputMethodInfo imi : inputMethodManager.getEnabledInputMethodList()) {
            // Each enabled keyboard's id is compared with the system default, which is read again
            // on each pass, and it must also belong to this package. Being merely enabled
            // therefore gives false.
            if (imi.getId().equals(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD)) && imi.getPackageName().equals(context.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * Looks for the package name anywhere in the string form of the enabled keyboard list, so it
     * is true when a keyboard of this package is enabled, whether or not it is the default.
     */
    public static boolean isInputMethodEnabled(Context context) {

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //check if this app's keyboard is enabled

        return inputMethodManager.getEnabledInputMethodList().toString().contains(context.getPackageName());
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Matches on the fully qualified class name. From Android O on, getRunningServices lists
        // only the caller's own services, which covers a service of this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Activity context) {
        // Any active network counts, whether or not it reaches the internet; no network gives null
        // and so false.
        return ((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    public static void setImmersiveMode(View decoreView) {
        // Replaces every visibility flag rather than adding to them, so flags set earlier, such as
        // light status bar, are cleared.
        decoreView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private static void onDialogNegativeClick(DialogInterface dialog, int id) {
    }

    private static void onDialogCancelled(DialogInterface dialog) {
    }

    /**
     * The lint suppression covers ACTION_MANAGE_WRITE_SETTINGS, an Android M constant; this method
     * is reached only from the M-and-later branch of requestWriteSettingsPermission.
     */
    @SuppressLint("InlinedApi")
    private static void openWriteSettingsScreen(Activity context, DialogInterface dialog, int id) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivityForResult(intent, Constants.REQUEST_WRITE_SETTINGS_CODE);
    }

    public static void setWallpaperBlurredInto(Context context, ImageView imageView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

            // lock screen wallpaper
            ParcelFileDescriptor pfd = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_LOCK);
            // getWallpaperFile gives null for the lock screen when it has no wallpaper of its own,
            // so the home screen wallpaper is tried next; if both are null the view is left
            // unchanged.
            if (pfd == null) {
                // home screen wallpaper
                pfd = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
            }
            if (pfd != null) {
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                try {
                    // The descriptor is closed once decoding is done, since the bitmap no longer
                    // needs it; a failure to close is ignored.
                    pfd.close();
                } catch (IOException ignored) { }

                Bitmap newImg = Utils.stackBlur(bitmap, 0.4f, 5);
                imageView.setImageBitmap(newImg);
            }

        } else {
            Bitmap bitmap = ((BitmapDrawable) WallpaperManager.getInstance(context).getDrawable()).getBitmap();
            Bitmap newImg = Utils.stackBlur(bitmap, 0.4f, 5);
            imageView.setImageBitmap(newImg);
        }
    }

    public static void setSystemUiFlags(View decorView, boolean isDarkTheme) {
        // These flags let content lay out behind the status and navigation bars while both stay
        // visible; the call replaces any flags already set.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (isDarkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        decorView.setSystemUiVisibility(flags);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gson = new Gson();

        Constants.user = new User("user1");

        FacebookSdk.sdkInitialize(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600L)
                        .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // fetchAndActivate returns a Task without waiting, so the read below uses the values
        // active at this moment, not the result of this fetch.
        firebaseRemoteConfig.fetchAndActivate();

        // The JSON text is parsed into a ContentOrder array that the rest of the app reads from
        // Constants.
        Constants.contentOrders = gson.fromJson(
                firebaseRemoteConfig.getString("content_order"),
                ContentOrder[].class
        );
    }

}
