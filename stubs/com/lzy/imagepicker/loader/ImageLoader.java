/*
 * Stand-in for ImagePicker (com.lzy.imagepicker): how the picker loads images, under the names its
 * callers use (a = a thumbnail, b = a full-size preview).
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    /** Shows the image at path, a file on the device, as a thumbnail of about width x height. */
    void a(Activity activity, String path, ImageView imageView, int width, int height);

    /** Shows the image at path full size, for a preview. */
    void b(Activity activity, String path, ImageView imageView, int width, int height);
}
