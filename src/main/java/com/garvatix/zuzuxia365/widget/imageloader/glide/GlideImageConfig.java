/*
 * Holds the settings of one image load, copied field by field from a Builder when build() runs, so
 * a built config never changes when its builder is reused for another image. GlideImageLoader
 * reads it through the getters: the strategy picks Glide's disk cache (STRATEGY_NONE also skips
 * the memory cache), the three resource ids become placeholder, error and fallback drawables, and
 * cross-fade and transformation are applied only when set.
 */
package com.garvatix.zuzuxia365.widget.imageloader.glide;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * One image request for {@link GlideImageLoader}: what to load, where to show it and how. Built by
 * {@link Builder}, which the screens keep and reuse, so every setting stays on the builder until
 * it is set again.
 */
public class GlideImageConfig {

    /** Disk cache strategies: 0 all, 1 none (no memory cache either), 2 resource, 3 data, 4 automatic. */
    public static final int STRATEGY_ALL = 0;
    public static final int STRATEGY_NONE = 1;
    public static final int STRATEGY_RESOURCE = 2;
    public static final int STRATEGY_DATA = 3;
    public static final int STRATEGY_AUTOMATIC = 4;

    /**
     * Handed straight to Glide's load(); a null url shows emptyRes through the fallback.
     */
    private final String url;
    /**
     * The view loadImage loads into and the one release clears; release skips a null target.
     */
    private final ImageView target;
    private final int loadStrategy;
    /**
     * The three resource ids stay 0 unless their setters were called.
     */
    private final int errorRes;
    private final int emptyRes;
    private final int loadingRes;
    private final boolean crossFade;
    /**
     * May be null, in which case loadImage applies no transform.
     */
    private final BitmapTransformation transformation;

    /**
     * Copies every field, so later builder changes leave this config alone; the ImageView and
     * transformation are the same objects, not copies.
     */
    private GlideImageConfig(Builder builder) {
        this.url = builder.url;
        this.target = builder.target;
        this.loadStrategy = builder.loadStrategy;
        this.errorRes = builder.errorRes;
        this.emptyRes = builder.emptyRes;
        this.loadingRes = builder.loadingRes;
        this.crossFade = builder.crossFade;
        this.transformation = builder.transformation;
    }

    /**
     * A new builder each call, starting from the defaults.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public ImageView getTarget() {
        return target;
    }

    public int getLoadStrategy() {
        return loadStrategy;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getEmptyRes() {
        return emptyRes;
    }

    public int getLoadingRes() {
        return loadingRes;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public BitmapTransformation getTransformation() {
        return transformation;
    }

    /**
     * Image options. Each setter changes this builder and returns it; build() takes a snapshot.
     */
    public static class Builder {
        private String url;
        private ImageView target;
        /**
         * Defaults to STRATEGY_ALL, which GlideImageLoader also uses for any value outside the
         * constants.
         */
        private int loadStrategy = STRATEGY_ALL;
        private int errorRes;
        private int emptyRes;
        private int loadingRes;
        private boolean crossFade;
        private BitmapTransformation transformation;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder imageView(ImageView target) {
            this.target = target;
            return this;
        }

        /** One of the STRATEGY_ values. */
        public Builder setLoadStrategy(int loadStrategy) {
            // Not checked here; e.g. 7 is kept and later treated like STRATEGY_ALL.
            this.loadStrategy = loadStrategy;
            return this;
        }

        /** Shown when the load fails. */
        public Builder setErrorRes(int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        /** Shown when the url is null. */
        public Builder setEmptyRes(int emptyRes) {
            this.emptyRes = emptyRes;
            return this;
        }

        /** Shown while loading. */
        public Builder setLoadingRes(int loadingRes) {
            this.loadingRes = loadingRes;
            return this;
        }

        /**
         * Off by default; when on, loadImage adds a cross-fade transition.
         */
        public Builder setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        /** Applied to the loaded bitmap, e.g. a CircleCropTransform; null for none. */
        public Builder transformation(BitmapTransformation transformation) {
            this.transformation = transformation;
            return this;
        }

        public GlideImageConfig build() {
            // Each call makes a new, independent config from the current settings, so one builder
            // can yield many.
            return new GlideImageConfig(this);
        }
    }
}
