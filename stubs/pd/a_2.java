/* Stand-in for the photo-filter library's SampleFilters: five ready filters of saturation, contrast, brightness and a
 * colour cast. */
package pd;

import android.graphics.ColorMatrix;

import filters.ImageFilter;

public final class a_2 {
    /** AweStruckVibe: vivid colour, more contrast, a magenta cast. */
    public static ImageFilter a() {
        return filter(1.4F, 1.2F, 10, 1.05F, 0.95F, 1.1F);
    }

    /** BlueMess: a blue cast. */
    public static ImageFilter b() {
        return filter(0.9F, 1.1F, 0, 0.85F, 0.95F, 1.25F);
    }

    /** LimeStutter: a lime cast. */
    public static ImageFilter c() {
        return filter(1.1F, 1.05F, 5, 0.95F, 1.2F, 0.8F);
    }

    /** NightWhisper: darker, muted and cool. */
    public static ImageFilter d() {
        return filter(0.6F, 1.15F, -30, 0.9F, 0.95F, 1.1F);
    }

    /** StarLit: brighter, more contrast, a warm cast. */
    public static ImageFilter e() {
        return filter(1.0F, 1.3F, 20, 1.05F, 1.05F, 0.95F);
    }

    /** Saturation, then contrast around mid-grey with brightness added, then each channel scaled by its cast. */
    private static ImageFilter filter(float saturation, float contrast, float brightness, float red, float green,
                                      float blue) {
        ImageFilter filter = new ImageFilter();
        filter.a(new sd.c_2(saturation));
        float offset = 128 * (1 - contrast) + brightness;
        filter.a(new ColorMatrix(new float[]{
                contrast * red, 0, 0, 0, offset * red,
                0, contrast * green, 0, 0, offset * green,
                0, 0, contrast * blue, 0, offset * blue,
                0, 0, 0, 1, 0}));
        return filter;
    }
}
