// Stand-in for the NetEase IM UI kit: file helpers.
package com.netease.nim.uikit.common.util.file;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /** 删除文件；目录连同其内容一起删除 */
    public static void delete(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** 如 512B、1.5KB、23.4MB、1.2GB */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.getDefault(), "%.1fGB", size / (1024.0 * 1024 * 1024));
    }
}
