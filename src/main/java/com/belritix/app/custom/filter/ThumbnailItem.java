package com.belritix.app.custom.filter;

import android.graphics.Bitmap;

import filters.ImageFilter;

/**
 * Pairs a bitmap with the filter to apply to it.
 */
public class ThumbnailItem {

    public Bitmap image = null;
    public ImageFilter filter = new ImageFilter();
}
