/*
 * Stand-in for ImagePicker (com.lzy.imagepicker): one image on the device.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Unlike ImagePicker's ImageItem, this one has only path and name and no equals, so two items
 * match only when they are the same object.
 */
public class ImageItem implements Serializable {
    /** The image file's full path. */
    public String path;
    /** The file's display name. */
    public String name;
}
