/* Stand-in for the photo-filter library's SaturationSubFilter: 0 turns the image grey, 1 leaves it. */
package sd;

import android.graphics.ColorMatrix;

public class c_2 extends ColorMatrix {
    public c_2(float level) {
        setSaturation(level);
    }
}
