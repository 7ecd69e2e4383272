package com.valsavik.businessfastcircle.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.inf.ShotCallback;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片压缩、转换与保存
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * 压缩循环的最多次数，保证一定结束
     */
    private static final int MAX_COMPRESS_STEPS = 30;

    private ImageUtil() {
    }

    /**
     * 图片按JPEG（质量80）编码后转为Base64字符串（不换行），用于上传
     */
    public static String bitmapToBase64String(Bitmap bitmap) {
        return bitmapToBase64String(bitmap, 80);
    }

    public static String bitmapToBase64String(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 压缩为不超过maxKb的JPEG字节（先降质量，仍超出则缩小尺寸），用作分享缩略图
     */
    public static byte[] bitmap2BytesHighPre(Bitmap bitmap, int maxKb) {
        return compressToBytes(bitmap, maxKb * 1024L, Bitmap.CompressFormat.JPEG, true);
    }

    /**
     * 按指定格式压缩为不超过maxBytes的字节（PNG不支持质量压缩，只缩小尺寸）
     */
    public static byte[] getStaticSizeBitmapByteByBitmap(Bitmap bitmap, int maxBytes, Bitmap.CompressFormat format) {
        return compressToBytes(bitmap, maxBytes, format, true);
    }

    /**
     * 压缩为编码后不超过maxKb的图片
     */
    public static Bitmap bitmapHighPre(Bitmap bitmap, int maxKb) {
        return decode(bitmap2BytesHighPre(bitmap, maxKb), bitmap);
    }

    /**
     * 只降低JPEG质量，压缩到maxKb左右（最低质量10）
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxKb) {
        return decode(compressToBytes(bitmap, maxKb * 1024L, Bitmap.CompressFormat.JPEG, false), bitmap);
    }

    /**
     * 压缩到不超过maxKb：先降质量，仍超出则缩小尺寸
     */
    public static Bitmap compressAccurateBitmap(Bitmap bitmap, int maxKb) {
        return decode(compressToBytes(bitmap, maxKb * 1024L, Bitmap.CompressFormat.JPEG, true), bitmap);
    }

    /**
     * 按目标宽高采样读取本地图片，避免大图占用过多内存
     */
    public static Bitmap decodeSampledBitmapByPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            int halfWidth = options.outWidth / 2;
            int halfHeight = options.outHeight / 2;
            while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 缩放到指定宽高
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 截取控件当前显示的内容
     */
    public static void viewShot(View view, ShotCallback callback) {
        if (view == null || callback == null) {
            return;
        }
        int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            LogUtil.e(TAG, "viewShot: view has no size");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        callback.onShotComplete(bitmap);
    }

    /**
     * 图片以JPEG保存到应用的图片文件夹并加入系统相册，成功返回true
     */
    public static boolean saveImageToAlbum(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return false;
        }
        File file = newAlbumFile(".jpg");
        if (file == null) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                return false;
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "saveImageToAlbum: " + e.getMessage());
            return false;
        } finally {
            close(os);
        }
        addToAlbum(context, file, "image/jpeg");
        return true;
    }

    /**
     * 把GIF（网址或本地路径）原样保存到应用的图片文件夹并加入系统相册，成功返回true。
     * 会等待下载完成，只能在子线程调用
     */
    public static boolean saveGifFile(Context context, String path) {
        if (context == null || path == null) {
            return false;
        }
        File file = newAlbumFile(".gif");
        if (file == null) {
            return false;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            File source = Glide.with(context).downloadOnly().load(path).submit().get();
            is = new FileInputStream(source);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "saveGifFile: " + e.getMessage());
            file.delete();
            return false;
        } finally {
            close(is);
            close(os);
        }
        addToAlbum(context, file, "image/gif");
        return true;
    }

    private static File newAlbumFile(String suffix) {
        File dir = new File(Constant.PICTURE_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e(TAG, "cannot create " + dir.getAbsolutePath());
            return null;
        }
        return new File(dir, System.currentTimeMillis() + suffix);
    }

    private static void addToAlbum(Context context, File file, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            LogUtil.e(TAG, "addToAlbum: " + e.getMessage());
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 编码到不超过maxBytes：先把质量从100每次降10（PNG无效），scale为true时再每次把宽高缩到0.8倍
     */
    private static byte[] compressToBytes(Bitmap bitmap, long maxBytes, Bitmap.CompressFormat format, boolean scale) {
        if (bitmap == null) {
            return new byte[0];
        }
        Bitmap current = bitmap;
        int quality = 100;
        byte[] bytes = encode(current, format, quality);
        for (int step = 0; bytes.length > maxBytes && step < MAX_COMPRESS_STEPS; step++) {
            if (format != Bitmap.CompressFormat.PNG && quality > 10) {
                quality -= 10;
            } else if (scale && current.getWidth() > 1 && current.getHeight() > 1) {
                current = Bitmap.createScaledBitmap(current,
                        Math.max(1, (int) (current.getWidth() * 0.8f)),
                        Math.max(1, (int) (current.getHeight() * 0.8f)), true);
            } else {
                break;
            }
            bytes = encode(current, format, quality);
        }
        return bytes;
    }

    private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bos);
        return bos.toByteArray();
    }

    private static Bitmap decode(byte[] bytes, Bitmap fallback) {
        if (bytes == null || bytes.length == 0) {
            return fallback;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap != null ? bitmap : fallback;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
