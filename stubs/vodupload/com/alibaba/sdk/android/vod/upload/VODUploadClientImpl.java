// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload): the upload client. There is no
// Aliyun VOD server here, but the callers (PublishDynamicActivity, PublishEvaluateActivity) get the upload
// auth and address for each video from the app's own back end (sykq/alipay/createUploadVideo, answered by
// stubs/server) and set them from onUploadStarted. So this client "uploads" by copying the file to the place
// the address names, and reports success; the back end can then hand that file out for the videoId.
// The address the back end answers must be a local file path or a file: URI (the file is written there,
// parent folders made); any other address, an empty auth, or a missing file ends in onUploadFailed with a
// code saying why. Files go one after another in the order added, each step on the main thread (start() and
// every callback are posted to the main looper), as: onUploadStarted, onUploadProgress, onUploadSucceed or
// onUploadFailed.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient {
    private static final String TAG = "VODUploadClientImpl";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> mFiles = new ArrayList<>();
    private VODUploadCallback mCallback;
    private int mNext;
    private boolean mRunning;
    private UploadFileInfo mCurrent;
    private String mCurrentAuth;
    private String mCurrentAddress;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        mCallback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        mFiles.add(new UploadFileInfo(filePath, vodInfo));
    }

    @Override
    public void start() {
        if (mCallback == null) {
            throw new IllegalStateException("VODUploadClient.init must be called before start");
        }
        if (mRunning) {
            return;
        }
        mRunning = true;
        postNext();
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        if (info != null && info == mCurrent) {
            mCurrentAuth = uploadAuth;
            mCurrentAddress = uploadAddress;
        }
    }

    private void postNext() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNext >= mFiles.size()) {
                    mRunning = false;
                    return;
                }
                upload(mFiles.get(mNext++));
                postNext();
            }
        });
    }

    private void upload(UploadFileInfo info) {
        mCurrent = info;
        mCurrentAuth = null;
        mCurrentAddress = null;
        mCallback.onUploadStarted(info);

        File source = new File(info.getFilePath());
        File target = targetOf(mCurrentAddress);
        if (mCurrentAuth == null || mCurrentAuth.length() == 0) {
            fail(info, "InvalidUploadAuth", "no upload auth was set for " + info.getFilePath());
        } else if (target == null) {
            fail(info, "InvalidUploadAddress", "no VOD server here; the upload address must be a local path or file: URI, got " + mCurrentAddress);
        } else if (!source.isFile()) {
            fail(info, "FileNotExist", "file not found: " + info.getFilePath());
        } else {
            try {
                long total = source.length();
                copy(source, target);
                mCallback.onUploadProgress(info, total, total);
                mCallback.onUploadSucceed(info);
            } catch (IOException e) {
                fail(info, "UploadFailed", e.getMessage());
            }
        }
        mCurrent = null;
    }

    private void fail(UploadFileInfo info, String code, String message) {
        Log.e(TAG, code + ": " + message);
        mCallback.onUploadFailed(info, code, message);
    }

    private static File targetOf(String address) {
        if (address == null || address.length() == 0) {
            return null;
        }
        if (address.startsWith("/")) {
            return new File(address);
        }
        Uri uri = Uri.parse(address);
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        return null;
    }

    private static void copy(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't make " + parent);
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
