/*
 * Downsamples a picture in two decoding passes and writes the result as a JPEG. The first pass
 * reads only the size. The loop then picks a power-of-two sample size. The second pass decodes the
 * reduced bitmap, which is compressed to destPath and then recycled.
 */
package com.garvatix.zuzuxia365.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture for upload: decoded at most MAX_SIDE pixels on its longer side and written as
 * a JPEG.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;

    /**
     * Writes srcPath's picture to destPath as a JPEG of the given quality (0-100). Returns
     * destPath, or "" when the picture cannot be read or written.
     */
    public static String compressImage(Context context, String srcPath, String destPath, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, nothing is allocated; only outWidth and outHeight are
        // filled. For an unreadable file they stay at -1, so the loop below keeps sampleSize 1.
        BitmapFactory.decodeFile(srcPath, options);
        // Halve the size until the longer side fits.
        int sampleSize = 1;
        // Example: a 4000x3000 photo gives 4000 > 1280, then 2000 > 1280, then 1000, so sampleSize
        // is 4 and the decode is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // Must be turned off, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Null when the file is missing or not an image, which makes the method return "".
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return "";
        }
        File dest = new File(destPath);
        // A bare file name has no parent directory, so there is nothing to create.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return destPath;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path after a successful decode, freeing the pixels; the bitmap must
            // not be used after this.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
