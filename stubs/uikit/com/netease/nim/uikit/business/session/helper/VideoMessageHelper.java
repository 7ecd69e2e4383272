// Stand-in for the NetEase IM UI kit: takes a local video for sending: copies it into the app's
// cache under its MD5 and hands the copy and the MD5 to the listener.
package com.netease.nim.uikit.business.session.helper;

import android.app.Activity;

import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.string.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoMessageHelper {

    public interface VideoMessageHelperListener {
        void onVideoPicked(File file, String md5);
    }

    private final Activity mActivity;
    private final VideoMessageHelperListener mListener;

    public VideoMessageHelper(Activity activity, VideoMessageHelperListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /** 本地视频选好了 */
    public void onGetLocalVideoResult(String videoPath) {
        String md5 = MD5.getStreamMD5(videoPath);
        if (md5 == null) {
            ToastHelper.showToast(mActivity, "视频读取失败");
            return;
        }
        File dir = new File(mActivity.getCacheDir(), "video");
        dir.mkdirs();
        File copy = new File(dir, md5 + ".mp4");
        if (!copy.exists() && !copy(new File(videoPath), copy)) {
            ToastHelper.showToast(mActivity, "视频读取失败");
            return;
        }
        mListener.onVideoPicked(copy, md5);
    }

    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            to.delete();
            return false;
        }
    }
}
