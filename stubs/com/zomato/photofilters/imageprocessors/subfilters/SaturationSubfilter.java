/* Stand-in for the photo-filter library's SaturationSubFilter: 0 turns the image grey, 1 leaves it. */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.ColorMatrix;

public class SaturationSubfilter extends ColorMatrix {
    public SaturationSubfilter(float level) {
        setSaturation(level);
    }
}
