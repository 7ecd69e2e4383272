package com.valsavik.businessfastcircle.bean;

/**
 * Reordering these constants changes their ordinal() values and their compareTo results.
 */
public enum VideoScaleMode {
        NONE,
        FIT,   // the content is not cropped
        FILL,  // the content is cropped, but maintains the original ratio of the size
        FULL   // the content is cropped
}
