package com.belritix.app.custom.filter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zomato.photofilters.imageprocessors.Filter;

import java.lang.ref.WeakReference;

/**
 * Applies an optional filter to one bitmap off the UI thread, then either hands the result to the
 * listener or shows it in the image view.
 */
public class FilterTask extends AsyncTask<Bitmap, Void, Bitmap> {
    Filter filter;
    private ITaskCompleted listener;
    private WeakReference<ImageView> imageView;
    /**
     * When true the filtered bitmap goes to the listener; when false it goes into the image view
     * and the listener gets null.
     */
    boolean ifReturn = false;

    public FilterTask(ITaskCompleted listener, ImageView imageView, Filter filter, boolean ifReturn) {
        this.imageView = new WeakReference<>(imageView);
        this.listener = listener;
        this.filter = filter;
        this.ifReturn = ifReturn;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        // Only the first bitmap passed to execute is used; with a null filter it is returned
        // unchanged.
        return filter != null ? filter.processFilter(params[0])
                : params[0];
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (ifReturn) {
            listener.onBitmapReady(bitmap);
        } else {
            // The image view is weakly held, so get() can be null here if the view was collected
            // before the task finished; then there is nothing to draw into.
            ImageView view = imageView.get();
            if (view != null) view.setImageBitmap(bitmap);
            listener.onBitmapReady(null);
        }
    }
}
