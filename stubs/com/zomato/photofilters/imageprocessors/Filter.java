/* Stand-in for the photo-filter library's Filter: its sub-filters are colour matrices, composed in the order added and
 * applied to a Bitmap's pixels in one pass. */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class Filter {
    private ColorMatrix matrix;

    public void addSubFilter(ColorMatrix subFilter) {
        if (matrix == null) matrix = new ColorMatrix(subFilter);
        else matrix.postConcat(subFilter);
    }

    /** A new filtered bitmap; without sub-filters, the image itself. */
    public Bitmap processFilter(Bitmap image) {
        if (matrix == null) return image;
        // Pixels of a hardware bitmap can't be read.
        if (image.getConfig() == Bitmap.Config.HARDWARE) image = image.copy(Bitmap.Config.ARGB_8888, false);
        int width = image.getWidth(), height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = matrix.getArray();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], r = p >> 16 & 0xFF, g = p >> 8 & 0xFF, b = p & 0xFF, a = p >>> 24;
            pixels[i] = channel(m, 15, r, g, b, a) << 24 | channel(m, 0, r, g, b, a) << 16
                    | channel(m, 5, r, g, b, a) << 8 | channel(m, 10, r, g, b, a);
        }
        Bitmap filtered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        filtered.setPixels(pixels, 0, width, 0, 0, width, height);
        return filtered;
    }

    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        return Math.max(0, Math.min(255, Math.round(m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a
                + m[row + 4])));
    }
}
