/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview): the single-tap listener.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap's place on the photo, each from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
