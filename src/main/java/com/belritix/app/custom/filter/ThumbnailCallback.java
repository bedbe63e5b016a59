/*
 * Reports the filter and list position of a tapped thumbnail to the host.
 */
package com.belritix.app.custom.filter;

import com.zomato.photofilters.imageprocessors.Filter;

public interface ThumbnailCallback {
    void onFilterSelected(Filter filter, int position);
}
