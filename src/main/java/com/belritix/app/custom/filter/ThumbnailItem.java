/*
 * Pairs a preview bitmap with the filter applied to it; filter starts as a new Filter.
 */
package com.belritix.app.custom.filter;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {

    public Bitmap image = null;
    public Filter filter = new Filter();
}
