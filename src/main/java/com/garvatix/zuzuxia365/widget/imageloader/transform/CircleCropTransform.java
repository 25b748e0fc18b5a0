/*
 * Gives Glide a bitmap transformation that hands the work to TransformationUtils.circleCrop.
 * Equality, hashCode and the disk-cache key all come from one fixed ID, so every instance maps to
 * the same memory and disk cache entries.
 */
package com.garvatix.zuzuxia365.widget.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the image to a circle inscribed in the target size. All instances are equal, so Glide
 * caches the result once.
 */
public class CircleCropTransform extends BitmapTransformation {
    /**
     * The ID feeds both hashCode and the disk-cache key, so changing it means circle crops already
     * cached on disk no longer match.
     */
    private static final String ID = "com.garvatix.zuzuxia365.widget.imageloader.transform.CircleCropTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    public CircleCropTransform(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, which agrees with hashCode returning the same value for all
        // of them.
        return o instanceof CircleCropTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
