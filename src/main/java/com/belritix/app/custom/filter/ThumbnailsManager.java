/*
 * Collects thumbnail items in a shared static list, then applyFilters scales each image to a
 * square of R.dimen.thumbnail_size and runs the item's filter on it. Items are changed in place
 * and appended to a second list, which is returned.
 */
package com.belritix.app.custom.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.belritix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the lists that hold the filter thumbnails.
 */

public final class ThumbnailsManager {
    private static List<ThumbnailItem> filterThumbs = new ArrayList<>(10);
    private static List<ThumbnailItem> processedThumbs = new ArrayList<>(10);

    public static void reset() {
        filterThumbs = new ArrayList<>();
        processedThumbs=new ArrayList<>();
    }


    private ThumbnailsManager() {

    }

    public static void addThumbnail(ThumbnailItem thumbnailItem) {
        filterThumbs.add(thumbnailItem);
    }

    /**
     * Call reset before building a new set; otherwise items from earlier calls stay in both lists
     * and are scaled, filtered and appended again.
     */
    public static List<ThumbnailItem> applyFilters(Context context) {

        for (ThumbnailItem thumbnail : filterThumbs) {
            float thumbnailSize = context.getResources().getDimension(R.dimen.thumbnail_size);

            thumbnail.image = Bitmap.createScaledBitmap(thumbnail.image, (int) thumbnailSize, (int) thumbnailSize, false);
            thumbnail.image = thumbnail.filter.processFilter(thumbnail.image);
            processedThumbs.add(thumbnail);
        }
        return processedThumbs;
    }


}
