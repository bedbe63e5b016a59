package com.belritix.app.helpers;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class Utils {

    public static int POSITION = 0;

    /**
     * Two-pass stack blur: a horizontal pass into per-channel arrays, then a vertical pass back
     * into the pixel array, each weighting neighbours by a triangle of height radius+1. Returns
     * null when radius is below 1, after already scaling and copying.
     */
    public static Bitmap stackBlur(Bitmap sourceBitmap, float scale, int radius) {
        int p;
        // Filtering is off, so scaling is nearest-neighbour; scale 0.5 on a 400x300 source gives
        // 200x150.
        Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, Math.round(((float) sourceBitmap.getWidth()) * scale), Math.round(((float) sourceBitmap.getHeight()) * scale), false);
        // The copy is mutable so setPixels can write the result back into it.
        Bitmap bitmapWithReflection =  bitmap.copy(bitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int w = bitmapWithReflection.getWidth();
        int h = bitmapWithReflection.getHeight();
        int[] currentPixels = new int[(w * h)];
        bitmapWithReflection.getPixels(currentPixels, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh2 = w * h;
        int div = radius + radius + 1;
        int[] rDst = new int[wh2];
        int[] gDst = new int[wh2];
        int[] bDst = new int[wh2];
        int[] v_min = new int[Math.max(w, h)];
        // Sum of triangle weights: for radius 2, div is 5, div2 is 3 and d is 9 (1+2+3+2+1).
        int div2 = (div + 1) >> 1;
        int d = div2 * div2;
        // Lookup table that divides a weighted channel sum by d; index range 0..255*d covers every
        // possible sum.
        int[] dv = new int[(256 * d)];
        for (p = 0; p < 256 * d; p++) {
            dv[p] = p / d;
        }
        // Circular buffer holding the div samples under the window, one RGB triple each.
        int[][] stack = (int[][]) Array.newInstance(int.class, new int[]{div, 3});
        int r1 = radius + 1;
        int index = 0;
        // offset of the first pixel of the current row
        int yw = 0;
        int y = 0;
        while (true) {
            int sumRInSide = 0;
            int sumGInSide = 0;
            int sumBInSide = 0;
            int sumROutSide = 0;
            int sumGOutSide = 0;
            int sumBOutSide = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            int rInSum = 0;
            int gInSum = 0;
            int i2 = -radius;
            while (i2 <= radius) {
                // Pixels past the row edges are clamped to the first or last column.
                int p2 = currentPixels[Math.min(wm, Math.max(i2, 0)) + index];
                int[] sir = stack[i2 + radius];
                sir[0] = (16711680 & p2) >> 16;
                sir[1] = (65280 & p2) >> 8;
                sir[2] = p2 & 255;
                // Weight falls from radius+1 at the centre to 1 at the window ends.
                int rbs = r1 - Math.abs(i2);
                sumR += sir[0] * rbs;
                sumG += sir[1] * rbs;
                sumB += sir[2] * rbs;
                // Samples right of centre form the incoming half; the centre and left form the
                // outgoing half.
                if (i2 > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    sumBInSide += sir[2];
                } else {
                    sumROutSide += sir[0];
                    sumGOutSide += sir[1];
                    sumBOutSide += sir[2];
                }
                i2++;
            }
            int stackpointer = radius;
            int x = 0;
            while (x < w) {
                rDst[index] = dv[sumR];
                gDst[index] = dv[sumG];
                bDst[index] = dv[sumB];
                // Sliding step: drop the outgoing half, swap the oldest stack entry for the next
                // pixel, then move the centre sample across halves.
                sumR -= sumROutSide;
                sumG -= sumGOutSide;
                sumB -= sumBOutSide;
                int[] sir2 = stack[((stackpointer - radius) + div) % div];
                sumROutSide -= sir2[0];
                sumGOutSide -= sir2[1];
                sumBOutSide -= sir2[2];
                // Next-pixel column offsets depend only on x, so they are computed on the first
                // row and reused.
                if (y == 0) {
                    v_min[x] = Math.min(radius + x + 1, wm);
                }
                int p3 = currentPixels[v_min[x] + yw];
                sir2[0] = (16711680 & p3) >> 16;
                sir2[1] = (65280 & p3) >> 8;
                sir2[2] = p3 & 255;
                rInSum += sir2[0];
                gInSum += sir2[1];
                sumBInSide += sir2[2];
                sumR += rInSum;
                sumG += gInSum;
                sumB += sumBInSide;
                stackpointer = (stackpointer + 1) % div;
                int[] sir3 = stack[stackpointer % div];
                sumROutSide += sir3[0];
                sumGOutSide += sir3[1];
                sumBOutSide += sir3[2];
                rInSum -= sir3[0];
                gInSum -= sir3[1];
                sumBInSide -= sir3[2];
                x++;
                index++;
            }
            yw += w;
            y++;
            if (y >= h) {
                break;
            }
        }
        for (int x2 = 0; x2 < w; x2++) {
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rInSum2 = 0;
            int gInSum2 = 0;
            int bInSum = 0;
            int sumR2 = 0;
            int sumG2 = 0;
            int sumB2 = 0;
            // Rows above the top edge clamp to row 0 through the max below.
            int yi = -radius * w;
            int i3 = -radius;
            while (i3 <= radius) {
                int yi2 = Math.max(0, yi) + x2;
                int[] sir4 = stack[i3 + radius];
                sir4[0] = rDst[yi2];
                sir4[1] = gDst[yi2];
                sir4[2] = bDst[yi2];
                int rbs2 = r1 - Math.abs(i3);
                sumR2 += rDst[yi2] * rbs2;
                sumG2 += gDst[yi2] * rbs2;
                sumB2 += bDst[yi2] * rbs2;
                if (i3 > 0) {
                    rInSum2 += sir4[0];
                    gInSum2 += sir4[1];
                    bInSum += sir4[2];
                } else {
                    rOutSum += sir4[0];
                    gOutSum += sir4[1];
                    bOutSum += sir4[2];
                }
                // Stops advancing once the last row is reached, so the window clamps at the bottom
                // edge.
                if (i3 < hm) {
                    yi += w;
                }
                i3++;
            }
            int yi3 = x2;
            int stackpointer2 = radius;
            int y2 = 0;
            while (y2 < h) {
                // Alpha is kept from the source pixel; only RGB is replaced by the blurred values.
                currentPixels[yi3] = (currentPixels[yi3] & 0xff000000) | (dv[sumR2] << 16) | (dv[sumG2] << 8) | dv[sumB2];
                sumR2 -= rOutSum;
                sumG2 -= gOutSum;
                sumB2 -= bOutSum;
                int[] sir5 = stack[((stackpointer2 - radius) + div) % div];
                rOutSum -= sir5[0];
                gOutSum -= sir5[1];
                bOutSum -= sir5[2];
                if (x2 == 0) {
                    // v_min is reused here as row offsets (already multiplied by w), filled on the
                    // first column.
                    v_min[y2] = Math.min(y2 + r1, hm) * w;
                }
                int p4 = x2 + v_min[y2];
                sir5[0] = rDst[p4];
                sir5[1] = gDst[p4];
                sir5[2] = bDst[p4];
                rInSum2 += sir5[0];
                gInSum2 += sir5[1];
                bInSum += sir5[2];
                sumR2 += rInSum2;
                sumG2 += gInSum2;
                sumB2 += bInSum;
                stackpointer2 = (stackpointer2 + 1) % div;
                int[] sir6 = stack[stackpointer2];
                rOutSum += sir6[0];
                gOutSum += sir6[1];
                bOutSum += sir6[2];
                rInSum2 -= sir6[0];
                gInSum2 -= sir6[1];
                bInSum -= sir6[2];
                yi3 += w;
                y2++;
            }
        }
        bitmapWithReflection.setPixels(currentPixels, 0, w, 0, 0, w, h);
        return bitmapWithReflection;
    }
}
