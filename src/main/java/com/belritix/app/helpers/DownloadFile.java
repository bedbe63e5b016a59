package com.belritix.app.helpers;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.belritix.app.R;
import com.belritix.app.listeners.IDownload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Background Async Task to download file
 */
public class DownloadFile extends AsyncTask<String, Integer, String> {

    private ProgressDialog dialog;
   private Context context;
    private String fileName, downloading;

    public DownloadFile(Context context, String fileName) {
        this.context = context;

        // The dialog is built here with the caller's context, so the task must be created on the
        // UI thread.
        dialog = new ProgressDialog(context, R.style.ProgressDialog);
        this.fileName = fileName;
        downloading = context.getString(R.string.downloading);
    }


    /**
     * Downloading file in background thread
     */
    @Override
    protected String doInBackground(String... f_url) {

        int count;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url        = new URL(f_url[0]);
            URLConnection conection = url.openConnection();
            conection.connect();

            final String imageName = fileName + ".jpg";
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = conection.getContentLength();

                // download the file
            input  = new BufferedInputStream(url.openStream());
            Uri uri;
            String path;

            // From Android 10 the image goes through MediaStore into Pictures/app name without a
            // direct file path; earlier versions write to DCIM/app name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name));

                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    // If insert returns null, output stays null and the write below throws, ending
                    // in the catch with a null result.
                    output = context.getContentResolver().openOutputStream(uri);
                }
                // The saved image has no file path here; its place in the gallery is reported.
                path = values.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH) + File.separator + imageName;
            } else {
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + context.getString(R.string.app_name));
                if (!directory.exists()) directory.mkdirs();

                File file = new File(directory, imageName);
                uri = Uri.fromFile(file);
                path = file.getAbsolutePath();
                // An existing file is returned without downloading again; its path goes to the
                // listener, as a fresh download's does.
                if (file.exists()) return path;

                output = new FileOutputStream(file);
            }

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;

                // With an unknown length of -1 the progress goes negative; a length of 0 throws
                // ArithmeticException.
                publishProgress((int) (total*100 / lenghtOfFile));
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(mediaScanIntent);

            return path;
        } catch (Exception e) {
            System.out.println("Error "+e.getMessage());
        } finally {
            // The streams are closed on every path, a failure and the early return included.
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException ignored) { }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        // Runs on the UI thread; the context must implement IDownload or the cast throws.
        dialog.dismiss();

        ((IDownload)context).onDownloadFinished(file_url, 0);

        // The context is only cleared after the scan callback, so it is kept alive until then.
        // A failed download (null) has nothing to scan, and a null path would throw in the scan.
        if (file_url != null) MediaScannerConnection.scanFile(context, new String[]{file_url}, null, this::clearContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Indeterminate, so the published progress is not shown in this dialog.
        dialog.setMessage(downloading);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
    }

    private void clearContext(String path, Uri uri){
        context = null;
    }
}
