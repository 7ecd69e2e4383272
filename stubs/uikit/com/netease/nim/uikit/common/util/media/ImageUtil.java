// Stand-in for the NetEase IM UI kit: image helpers.
package com.netease.nim.uikit.common.util.media;

public class ImageUtil {

    /** 扩展名（可带点）是否为 gif */
    public static boolean isGif(String extension) {
        if (extension == null) {
            return false;
        }
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        return "gif".equalsIgnoreCase(ext);
    }
}
