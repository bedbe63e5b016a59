/*
 * A frame layout that measures itself as a square, with its height equal to its width.
 */
package com.belritix.app.custom;

import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    protected SquareFrameLayout() {
        super(null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height match the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
