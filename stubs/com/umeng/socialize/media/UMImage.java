/* Stand-in for Umeng's image media (com.umeng.socialize.media.UMImage): a URL, resource or bitmap to share. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    final Object source;

    public UMImage(Context context, Object source) {
        this.source = source;
    }
}
