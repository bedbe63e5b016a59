/*
 * Downloads one file from the URL passed to execute on a background thread and saves it as the
 * given name plus .mp3 in a ringtones folder under the app's files directory, publishing percent
 * progress after each read. The data is written to a .part file that is renamed when complete. The
 * path, or an empty string on failure, goes to the fragment's IDownload.onDownloadFinished with
 * the constructor's type and then to the media scanner; the fragment must implement IDownload, or
 * the cast throws.
 */
package com.belritix.app.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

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
public class DownloadAudio extends AsyncTask<String, Integer, String> {

    private int type;
    private String fileName;
    private Fragment fragment;

    public DownloadAudio(Fragment fragment, String fileName, int type) {
        this.fragment = fragment;
        this.fileName = fileName;
        this.type = type;
    }

    /**
     * Scan-completion callback: only the path is logged, and the content Uri is ignored.
     */
    private static void logScannedFile(String path, Uri uri) {
        Log.i("TEST", "Scanned " + path);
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

            int lenghtOfFile = conection.getContentLength();

            File directory = getRingtonesDirectory(fragment.getContext());
            if (!directory.exists()) directory.mkdirs();

            File file = new File(directory, fileName + ".mp3");
            // An existing file of the same name is returned as is: a download is written to a
            // ".part" file and takes this name only once it has finished.
            if (file.exists()) return file.getAbsolutePath();

            File part = new File(directory, fileName + ".mp3.part");
            input  = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(part);

            byte[] data = new byte[1024];
            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // The product is computed as a long before dividing. Example: a 4096-byte file
                // after its first 1024-byte read gives 1024*100/4096 = 25.
                publishProgress((int) (total*100 / lenghtOfFile));
                output.write(data, 0,count);
            }
            output.flush();
            output.close();
            input.close();

            // If the rename fails, control falls through to the empty-string return, just as it
            // does after a caught exception.
            if (part.renameTo(file)) return file.getAbsolutePath();
        } catch (Exception e) {
            System.out.println("Error "+e.getMessage());
        } finally {
            // The streams are closed on every path, a failure included.
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException ignored) { }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String file_url) {

        // A fragment detached during the download gets no callback, and requireActivity would
        // throw for it.
        if(fragment.isAdded()) {
            ((IDownload)fragment).onDownloadFinished(file_url, type);
            MediaScannerConnection.scanFile(fragment.requireActivity(), new String[] { file_url }, null, DownloadAudio::logScannedFile);
        }
    }

    /**
     * The folder sits under getFilesDir, so it is private to the app and needs no storage
     * permission.
     */
    private File getRingtonesDirectory(Context context) {
        return new File(context.getFilesDir(), "ringtones");
    }
}
