package com.belritix.app.custom.filter;

import filters.ImageFilter;

/**
 * Reports the filter a user picked and its list position.
 */
public interface ThumbnailCallback {
    void onFilterSelected(ImageFilter filter, int position);
}
