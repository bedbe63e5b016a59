/*
 * Blurs a bitmap with the stack blur method. The source is scaled by a factor and copied into a
 * mutable bitmap. A horizontal pass writes into three channel arrays, and a vertical pass writes
 * back into the pixel array, which is then returned. Both passes keep a running weighted sum over
 * a sliding window of 2*radius+1 pixels held in a circular stack, so each pixel costs the same
 * work whatever the radius. The alpha of each pixel is kept and only red, green and blue are
 * blurred.
 */
package com.belritix.app.helpers;

import android.graphics.Bitmap;

public class Utils {

    public static int POSITION = 0;

    /**
     * Returns a new bitmap about scale times the source size, or null when radius is below 1.
     * Example: a 400x300 source with scale 0.25 gives a 100x75 result.
     */
    public static Bitmap stackBlur(Bitmap sourceBitmap, float scale, int radius) {
        int p;
        // Scaling first makes the blur cheaper and wider relative to the picture; filter false
        // samples the nearest pixels instead of interpolating.
        Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, Math.round(sourceBitmap.getWidth() * scale), Math.round(sourceBitmap.getHeight() * scale), false);
        // The copy is mutable so that setPixels can write the result into it at the end.
        Bitmap blurred =  bitmap.copy(bitmap.getConfig(), true);
        // A radius of 0 or less returns null, after the scaling and copy above have already run.
        if (radius < 1) {
            return null;
        }
        int w = blurred.getWidth();
        int h = blurred.getHeight();
        // Pixels are in row-major order, with pixel (x, y) at y * w + x; they keep their original
        // colours until the vertical pass writes its results.
        int[] currentPixels = new int[(w * h)];
        blurred.getPixels(currentPixels, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh2 = w * h;
        // Window size: radius 3 gives 7 pixels, the centre plus 3 on each side.
        int div = radius + radius + 1;
        int[] rDst = new int[wh2];
        int[] gDst = new int[wh2];
        int[] bDst = new int[wh2];
        // Edge-clamped sample offsets: column indices for the first row and row offsets times w
        // for the first column, so the array must hold max(w, h) entries.
        int[] v_min = new int[Math.max(w, h)];
        int div2 = (div + 1) >> 1;
        // d = (radius+1)^2 is the sum of the triangular weights radius+1-|i|; for radius 2 the
        // weights 1,2,3,2,1 add to 9.
        int d = div2 * div2;
        // dv[s] = s / d turns a weighted sum into an average; sums never exceed 255 * d, so 256 *
        // d entries cover them (2304 for radius 2).
        int[] dv = new int[(256 * d)];
        for (p = 0; p < 256 * d; p++) {
            dv[p] = p / d;
        }
        // Circular buffer holding the RGB of the div pixels in the current window; stackpointer
        // marks the centre entry.
        int[][] stack = new int[div][3];
        int r1 = radius + 1;
        int index = 0;
        // offset of the first pixel of the current row
        int yw = 0;
        int y = 0;
        // Horizontal pass, one row per loop: index walks the whole array and yw marks the start of
        // the row, while the results go to rDst, gDst and bDst.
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
            int i = -radius;
            while (i <= radius) {
                // Offsets left of column 0 repeat the first pixel and offsets past wm repeat the
                // last, so narrow rows still fill all div slots.
                int pixel = currentPixels[Math.min(wm, Math.max(i, 0)) + index];
                int[] sir = stack[i + radius];
                sir[0] = (0xff0000 & pixel) >> 16;
                sir[1] = (0xff00 & pixel) >> 8;
                sir[2] = pixel & 255;
                int rbs = r1 - Math.abs(i);
                sumR += sir[0] * rbs;
                sumG += sir[1] * rbs;
                sumB += sir[2] * rbs;
                // Pixels right of the centre go into the incoming sum; the centre and the pixels
                // to its left go into the outgoing sum, whose weights drop as the window slides.
                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    sumBInSide += sir[2];
                } else {
                    sumROutSide += sir[0];
                    sumGOutSide += sir[1];
                    sumBOutSide += sir[2];
                }
                i++;
            }
            int stackpointer = radius;
            int x = 0;
            while (x < w) {
                rDst[index] = dv[sumR];
                gDst[index] = dv[sumG];
                bDst[index] = dv[sumB];
                // Sliding by one lowers the weight of every pixel at or left of the centre by one,
                // so the outgoing sum is subtracted from the total.
                sumR -= sumROutSide;
                sumG -= sumGOutSide;
                sumB -= sumBOutSide;
                // The oldest entry sits radius slots behind the centre; adding div keeps the index
                // non-negative before the modulo. Its slot is reused for the incoming pixel.
                int[] oldest = stack[((stackpointer - radius) + div) % div];
                sumROutSide -= oldest[0];
                sumGOutSide -= oldest[1];
                sumBOutSide -= oldest[2];
                // The entering pixel is at min(x + radius + 1, wm), clamped at the right edge;
                // every row uses the same offsets, so only row 0 computes them.
                if (y == 0) {
                    v_min[x] = Math.min(radius + x + 1, wm);
                }
                int nextPixel = currentPixels[v_min[x] + yw];
                oldest[0] = (0xff0000 & nextPixel) >> 16;
                oldest[1] = (0xff00 & nextPixel) >> 8;
                oldest[2] = nextPixel & 255;
                rInSum += oldest[0];
                gInSum += oldest[1];
                sumBInSide += oldest[2];
                // Once the new pixel has joined, every pixel right of the centre gains one weight.
                sumR += rInSum;
                sumG += gInSum;
                sumB += sumBInSide;
                // The centre advances, and the new centre's entry moves from the incoming sum to
                // the outgoing sum.
                stackpointer = (stackpointer + 1) % div;
                int[] centre = stack[stackpointer % div];
                sumROutSide += centre[0];
                sumGOutSide += centre[1];
                sumBOutSide += centre[2];
                rInSum -= centre[0];
                gInSum -= centre[1];
                sumBInSide -= centre[2];
                x++;
                index++;
            }
            yw += w;
            y++;
            if (y >= h) {
                break;
            }
        }
        // Vertical pass over the horizontal results, one column at a time, using the same sliding
        // steps but moving by w.
        for (int column = 0; column < w; column++) {
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            // yi is a row offset that starts radius rows above the top, so max(0, yi) repeats row
            // 0 for samples above the image.
            int yi = -radius * w;
            int i = -radius;
            while (i <= radius) {
                int sampleIndex = Math.max(0, yi) + column;
                int[] sir = stack[i + radius];
                sir[0] = rDst[sampleIndex];
                sir[1] = gDst[sampleIndex];
                sir[2] = bDst[sampleIndex];
                int rbs = r1 - Math.abs(i);
                sumR += rDst[sampleIndex] * rbs;
                sumG += gDst[sampleIndex] * rbs;
                sumB += bDst[sampleIndex] * rbs;
                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }
                // When radius reaches hm, yi stops at hm * w, so samples below the image repeat
                // the last row.
                if (i < hm) {
                    yi += w;
                }
                i++;
            }
            int pixelIndex = column;
            int stackpointer = radius;
            int row = 0;
            while (row < h) {
                // The original pixel's alpha is kept, and the averaged red, green and blue replace
                // its colour bits.
                currentPixels[pixelIndex] = (currentPixels[pixelIndex] & 0xff000000) | (dv[sumR] << 16) | (dv[sumG] << 8) | dv[sumB];
                sumR -= rOutSum;
                sumG -= gOutSum;
                sumB -= bOutSum;
                int[] oldest = stack[((stackpointer - radius) + div) % div];
                rOutSum -= oldest[0];
                gOutSum -= oldest[1];
                bOutSum -= oldest[2];
                if (column == 0) {
                    // Row offset of the pixel entering below the window, clamped to the last row
                    // and already multiplied by w; only column 0 fills it.
                    v_min[row] = Math.min(row + r1, hm) * w;
                }
                int nextIndex = column + v_min[row];
                oldest[0] = rDst[nextIndex];
                oldest[1] = gDst[nextIndex];
                oldest[2] = bDst[nextIndex];
                rInSum += oldest[0];
                gInSum += oldest[1];
                bInSum += oldest[2];
                sumR += rInSum;
                sumG += gInSum;
                sumB += bInSum;
                stackpointer = (stackpointer + 1) % div;
                int[] centre = stack[stackpointer];
                rOutSum += centre[0];
                gOutSum += centre[1];
                bOutSum += centre[2];
                rInSum -= centre[0];
                gInSum -= centre[1];
                bInSum -= centre[2];
                pixelIndex += w;
                row++;
            }
        }
        // For radius 2, each output channel is a mean over a 5x5 block weighted 1,2,3,2,1 in each
        // direction.
        blurred.setPixels(currentPixels, 0, w, 0, 0, w, h);
        return blurred;
    }
}
