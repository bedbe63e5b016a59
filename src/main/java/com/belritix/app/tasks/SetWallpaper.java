/*
 * Sets a bitmap as wallpaper on a background thread. onPreExecute shows the loading dialog on the
 * main thread, doInBackground calls WallpaperManager, and onPostExecute closes the dialog and
 * shows a toast only on success. The flag chooses which setBitmap call runs.
 */
package com.belritix.app.tasks;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.belritix.app.R;
import com.belritix.app.custom.LoadingDialog;

import java.io.IOException;

/**
 * Sets the bitmap as wallpaper off the main thread while the dialog shows. flag: 0 home screen,
 * 1 lock screen, 2 both, 3 the plain call (Android 6 and below).
 */
public class SetWallpaper extends AsyncTask<Void, Void, Boolean> {

    private final int flag;
    private final Activity activity;
    private final LoadingDialog dialog;
    private final Bitmap bitmap;

    public SetWallpaper(int flag, Activity activity, LoadingDialog dialog, Bitmap bitmap) {
        this.flag = flag;
        this.activity = activity;
        this.dialog = dialog;
        this.bitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
        dialog.showSafely();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        try {
            if (flag == 3) {
                manager.setBitmap(bitmap);
            } else {
                // Maps the flag to WallpaperManager's mask: 0 gives FLAG_SYSTEM and 1 gives
                // FLAG_LOCK; any other value except 3, such as 2, gives both bits ORed together.
                int which = flag == 0 ? WallpaperManager.FLAG_SYSTEM
                        : flag == 1 ? WallpaperManager.FLAG_LOCK
                        : WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                manager.setBitmap(bitmap, null, true, which);
            }
            return true;
        } catch (IOException e) {
            // An IOException is logged and reported as false, so the dialog still closes but no
            // toast appears; other exceptions are not caught here.
            Log.e("SetWallpaper", "setBitmap failed", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        dialog.dismissSafely();
        if (done) Toast.makeText(activity, activity.getString(R.string.done), Toast.LENGTH_SHORT).show();
    }
}
