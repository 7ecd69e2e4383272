// Stand-in for PictureSelector 2.x's PictureMimeType (com.luck.picture.lib.config): which media the picker lists.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private static final int TYPE_ALL = 0;
    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    /**
     * Images and videos.
     */
    public static int ofAll() {
        return TYPE_ALL;
    }

    /**
     * Images only.
     */
    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
