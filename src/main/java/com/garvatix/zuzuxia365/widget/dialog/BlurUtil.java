/*
 * Reads all pixels into an int array, runs a separable box blur (rows, then columns) twice, and
 * writes the result back. Each pass keeps running sums per channel, so the cost per pixel does not
 * grow with the radius.
 */
package com.garvatix.zuzuxia365.widget.dialog;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: a box blur of the given radius, run twice across and twice down,
 * which comes close to a gaussian blur.
 */
public class BlurUtil {

    /**
     * Returns src blurred. With canReuseInBitmap (src must then be mutable) src itself is blurred
     * and returned; otherwise a blurred copy.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        // The copy is made mutable so setPixels can write into it.
        Bitmap bitmap = canReuseInBitmap ? src : src.copy(src.getConfig(), true);
        // A radius below 1 skips the blur but still returns the copy when reuse is off.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two w*h arrays: each pass blurs rows from pixels into buffer, then columns from buffer
        // back into pixels, so the result always ends in pixels.
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box blur of in into out, along rows (horizontal) or columns, with a running sum per
     * channel; the edge pixels stand in for the pixels beyond the edge.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // Neighbours along a row are 1 apart in the array, along a column w apart.
        int step = horizontal ? 1 : w;
        // Pixels averaged per output; e.g. radius 2 gives 5.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Builds the first window around index 0; with radius 2 the indices -2..2 clamp to
            // 0,0,0,1,2, so the edge pixel counts three times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255 even though the int's sign bit is set
                // for opaque pixels.
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel average, and every average stays in
                // 0..255 so the channels do not overlap.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window: after writing i, the pixel at i - radius leaves and the one
                // at i + radius + 1 enters, leaving the sum ready for i + 1.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
