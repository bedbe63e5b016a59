/* Stand-in for the photo-filter library's SampleFilters: five ready filters of saturation, contrast, brightness and a
 * colour cast. */
package com.zomato.photofilters;

import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

public final class SampleFilters {
    /** AweStruckVibe: vivid colour, more contrast, a magenta cast. */
    public static Filter getAweStruckVibeFilter() {
        return filter(1.4F, 1.2F, 10, 1.05F, 0.95F, 1.1F);
    }

    /** BlueMess: a blue cast. */
    public static Filter getBlueMessFilter() {
        return filter(0.9F, 1.1F, 0, 0.85F, 0.95F, 1.25F);
    }

    /** LimeStutter: a lime cast. */
    public static Filter getLimeStutterFilter() {
        return filter(1.1F, 1.05F, 5, 0.95F, 1.2F, 0.8F);
    }

    /** NightWhisper: darker, muted and cool. */
    public static Filter getNightWhisperFilter() {
        return filter(0.6F, 1.15F, -30, 0.9F, 0.95F, 1.1F);
    }

    /** StarLit: brighter, more contrast, a warm cast. */
    public static Filter getStarLitFilter() {
        return filter(1.0F, 1.3F, 20, 1.05F, 1.05F, 0.95F);
    }

    /** Saturation, then contrast around mid-grey with brightness added, then each channel scaled by its cast. */
    private static Filter filter(float saturation, float contrast, float brightness, float red, float green,
                                      float blue) {
        Filter filter = new Filter();
        filter.addSubFilter(new SaturationSubfilter(saturation));
        float offset = 128 * (1 - contrast) + brightness;
        filter.addSubFilter(new ColorMatrix(new float[]{
                contrast * red, 0, 0, 0, offset * red,
                0, contrast * green, 0, 0, offset * green,
                0, 0, contrast * blue, 0, offset * blue,
                0, 0, 0, 1, 0}));
        return filter;
    }
}
