/*
 * Stand-in for ImagePicker (com.lzy.imagepicker): how the picker loads images.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * ImagePicker's ImageLoader also declares clearMemoryCache(); this one doesn't, so loaders need
 * not implement it.
 */
public interface ImageLoader {
    /** Shows the image at path, a file on the device, as a thumbnail of about width x height. */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /** Shows the image at path full size, for a preview. */
    void displayImagePreview(Activity activity, String path, ImageView imageView, int width,
            int height);
}
