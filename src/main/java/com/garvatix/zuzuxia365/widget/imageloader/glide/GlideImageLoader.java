/*
 * Turns a GlideImageConfig into a Glide request: loadImage builds RequestOptions from the config,
 * adds the optional transform and cross-fade, and starts the load into the config's ImageView,
 * while release clears that view's request. The class-wide tag id is set once when the class
 * loads, before any request. Both methods use only their arguments, so an instance holds no state
 * of its own.
 */
package com.garvatix.zuzuxia365.widget.imageloader.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.garvatix.zuzuxia365.R;

/**
 * The app's one image loader, over Glide.
 */
public class GlideImageLoader {

    static {
        // Glide keeps its request under this key, so the plain tag stays the app's (the home
        // footer keeps its ad link there).
        ViewTarget.setTagId(R.id.glide_tag);
    }

    /**
     * Loads config's url into its target with its placeholders, cache strategy, cross-fade and
     * transformation. The request follows the lifecycle of context.
     */
    public void loadImage(Context context, GlideImageConfig config) {
        // STRATEGY_NONE both turns off the disk cache and skips the memory cache, so such images
        // are fetched again on every load.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(diskCacheStrategy(config.getLoadStrategy()))
                .skipMemoryCache(config.getLoadStrategy() == GlideImageConfig.STRATEGY_NONE)
                .placeholder(config.getLoadingRes())
                .error(config.getErrorRes())
                .fallback(config.getEmptyRes());
        // Applied only when set, so a null transformation leaves the options as they are.
        if (config.getTransformation() != null) {
            options = options.transform(config.getTransformation());
        }
        // A null url leads to the fallback drawable instead of a load.
        RequestBuilder<Drawable> request = Glide.with(context).load(config.getUrl()).apply(options);
        if (config.isCrossFade()) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        // into() also cancels any earlier request on the same ImageView, so a reused view does not
        // show an old image.
        request.into(config.getTarget());
    }

    /**
     * Cancels the load into config's target and frees what it holds. A config without a target
     * has nothing to release. Goes through the application so it also works from onDestroy.
     */
    public void release(Context context, GlideImageConfig config) {
        if (config.getTarget() != null) {
            Glide.with(context.getApplicationContext()).clear(config.getTarget());
        }
    }

    /**
     * Maps the config's ints onto Glide's strategies; unknown values, e.g. 9, get ALL, matching
     * the builder's default.
     */
    private static DiskCacheStrategy diskCacheStrategy(int loadStrategy) {
        switch (loadStrategy) {
            case GlideImageConfig.STRATEGY_NONE:
                return DiskCacheStrategy.NONE;
            case GlideImageConfig.STRATEGY_RESOURCE:
                return DiskCacheStrategy.RESOURCE;
            case GlideImageConfig.STRATEGY_DATA:
                return DiskCacheStrategy.DATA;
            case GlideImageConfig.STRATEGY_AUTOMATIC:
                return DiskCacheStrategy.AUTOMATIC;
            default:
                return DiskCacheStrategy.ALL;
        }
    }
}
