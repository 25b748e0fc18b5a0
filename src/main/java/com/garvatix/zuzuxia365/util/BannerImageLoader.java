/*
 * Adapts the banner library's image loader to the app's Glide wrapper. Each displayImage call sets
 * the shared request builder's url to the path, cast to String, and its target to the view, then
 * hands the built config to GlideImageLoader.
 */
package com.garvatix.zuzuxia365.util;

import android.content.Context;
import android.widget.ImageView;

import com.garvatix.zuzuxia365.widget.imageloader.glide.GlideImageConfig;
import com.garvatix.zuzuxia365.widget.imageloader.glide.GlideImageLoader;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    GlideImageLoader imageLoader;
    GlideImageConfig.Builder requestBuilder;

    public BannerImageLoader(GlideImageLoader imageLoader, GlideImageConfig.Builder requestBuilder) {
        this.imageLoader = imageLoader;
        this.requestBuilder = requestBuilder;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageLoader.loadImage(context,requestBuilder.url((String) path).imageView(imageView).build());
    }
}
