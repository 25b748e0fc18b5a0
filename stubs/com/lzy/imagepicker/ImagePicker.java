/*
 * Stand-in for ImagePicker (com.lzy.imagepicker): the picker's settings.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * One shared set of settings read by {@link com.lzy.imagepicker.ui.ImageGridActivity}, which
 * answers with {@link #RESULT_CODE_ITEMS} and the chosen ImageItems under {@link #EXTRA_RESULT_ITEMS}.
 */
public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) instance = new ImagePicker();
        return instance;
    }

    /** Loads the grid's thumbnails. */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Multi-select: ticks images up to the limit; otherwise the first tap returns that image. */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    /** How many images one pick may return. */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /**
     * Cropping of a single picked image. This stand-in has no crop screen, so images are always
     * returned whole; the callers turn it off.
     */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }
}
