/*
 * Receives a filtered bitmap, or null once it was drawn into a view.
 */
package com.belritix.app.custom.filter;

import android.graphics.Bitmap;

public interface ITaskCompleted {
    void onBitmapReady(Bitmap bitmap);
}
