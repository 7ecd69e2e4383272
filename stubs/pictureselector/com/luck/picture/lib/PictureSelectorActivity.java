// Stand-in for PictureSelector 2.x's picker screen (com.luck.picture.lib.PictureSelectorActivity): a grid of the
// image (and, unless images only, video) files on the device's storage, newest first, read from the MediaStore or,
// when it has none, from the external storage DCIM, Pictures and Movies folders. In single mode a tap returns that
// file; in multiple mode taps toggle files (numbered in the order chosen) and 完成 returns them. The result is
// RESULT_OK with the chosen LocalMedia list (PictureSelector.obtainMultipleResult), or RESULT_CANCELED on 取消,
// back, or when the camera was asked for (there is none).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PictureSelectorActivity extends Activity {

    static final String EXTRA_RESULT = "picture_result";
    static final String EXTRA_CAMERA = "picture_camera";
    static final String EXTRA_MIME_TYPE = "picture_mime_type";
    static final String EXTRA_MAX_SELECT_NUM = "picture_max_select_num";
    static final String EXTRA_MIN_SELECT_NUM = "picture_min_select_num";
    static final String EXTRA_SPAN_COUNT = "picture_span_count";
    static final String EXTRA_SELECTION_MODE = "picture_selection_mode";
    static final String EXTRA_SIZE_MULTIPLIER = "picture_size_multiplier";
    static final String EXTRA_SHOW_GIF = "picture_show_gif";
    static final String EXTRA_VIDEO_MAX_SECOND = "picture_video_max_second";
    static final String EXTRA_ENABLE_CROP = "picture_enable_crop";
    static final String EXTRA_ASPECT_RATIO_X = "picture_aspect_ratio_x";
    static final String EXTRA_ASPECT_RATIO_Y = "picture_aspect_ratio_y";
    static final String EXTRA_CROP_WIDTH = "picture_crop_width";

    /**
     * Longest side a picture is decoded at for cropping.
     */
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * How deep the folder scan goes below DCIM, Pictures and Movies.
     */
    private static final int MAX_SCAN_DEPTH = 4;

    private final List<MediaItem> mMediaList = new ArrayList<>();
    private final List<LocalMedia> mSelectedList = new ArrayList<>();
    private int mMaxSelectNum;
    private int mMinSelectNum;
    private int mSelectionMode;
    private int mCellSize;
    private int mThumbSize;
    private boolean mEnableCrop;
    private int mAspectRatioX;
    private int mAspectRatioY;
    private int mCropWidth;
    private TextView mDoneTV;
    private BaseAdapter mAdapter;

    /**
     * A listed file with what the list is sorted and filtered by.
     */
    private static class MediaItem {
        final LocalMedia media;
        final long dateMillis;
        final long durationMillis;

        MediaItem(LocalMedia media, long dateMillis, long durationMillis) {
            this.media = media;
            this.dateMillis = dateMillis;
            this.durationMillis = durationMillis;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_CAMERA, false)) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mMaxSelectNum = Math.max(1, intent.getIntExtra(EXTRA_MAX_SELECT_NUM, 9));
        mMinSelectNum = intent.getIntExtra(EXTRA_MIN_SELECT_NUM, 0);
        mSelectionMode = intent.getIntExtra(EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE);
        mEnableCrop = intent.getBooleanExtra(EXTRA_ENABLE_CROP, false);
        mAspectRatioX = intent.getIntExtra(EXTRA_ASPECT_RATIO_X, 0);
        mAspectRatioY = intent.getIntExtra(EXTRA_ASPECT_RATIO_Y, 0);
        mCropWidth = intent.getIntExtra(EXTRA_CROP_WIDTH, 0);
        int spanCount = Math.max(1, intent.getIntExtra(EXTRA_SPAN_COUNT, 4));
        mCellSize = getResources().getDisplayMetrics().widthPixels / spanCount;
        float sizeMultiplier = intent.getFloatExtra(EXTRA_SIZE_MULTIPLIER, 1f);
        mThumbSize = Math.max(1, (int) (mCellSize * (sizeMultiplier > 0 ? sizeMultiplier : 1f)));

        loadMedia(intent.getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofAll()),
                intent.getBooleanExtra(EXTRA_SHOW_GIF, true), intent.getIntExtra(EXTRA_VIDEO_MAX_SECOND, 0));
        setContentView(buildContentView(spanCount,
                intent.getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofAll()) == PictureMimeType.ofImage()));
        updateDoneText();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private View buildContentView(int spanCount, boolean imagesOnly) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout topBar = new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(Color.rgb(0x39, 0x3A, 0x3E));
        TextView cancelTV = barText("取消");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView titleTV = barText("相机胶卷");
        titleTV.setGravity(Gravity.CENTER);
        mDoneTV = barText("完成");
        mDoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClick();
            }
        });
        // A single pick returns on the tap, so there is nothing to confirm.
        mDoneTV.setVisibility(mSelectionMode == PictureConfig.SINGLE ? View.INVISIBLE : View.VISIBLE);
        topBar.addView(cancelTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        topBar.addView(titleTV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        topBar.addView(mDoneTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        FrameLayout body = new FrameLayout(this);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(spanCount);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mAdapter = new MediaAdapter();
        gridView.setAdapter(mAdapter);
        TextView emptyTV = new TextView(this);
        emptyTV.setText(imagesOnly ? "没有找到图片" : "没有找到图片或视频");
        emptyTV.setTextColor(Color.LTGRAY);
        emptyTV.setGravity(Gravity.CENTER);
        body.addView(gridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        body.addView(emptyTV, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setEmptyView(emptyTV);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private TextView barText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(dp(16), 0, dp(16), 0);
        return textView;
    }

    private void updateDoneText() {
        mDoneTV.setText(mSelectedList.isEmpty() ? "完成"
                : "完成(" + mSelectedList.size() + "/" + mMaxSelectNum + ")");
    }

    private void onMediaClick(LocalMedia media) {
        if (mSelectionMode == PictureConfig.SINGLE) {
            mSelectedList.clear();
            mSelectedList.add(media);
            finishWithResult();
            return;
        }
        if (mSelectedList.contains(media)) {
            mSelectedList.remove(media);
        } else if (mSelectedList.size() >= mMaxSelectNum) {
            Toast.makeText(this, "你最多可以选择" + mMaxSelectNum + "个文件", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelectedList.add(media);
        }
        updateDoneText();
        mAdapter.notifyDataSetChanged();
    }

    private void onDoneClick() {
        int least = Math.max(1, mMinSelectNum);
        if (mSelectedList.size() < least) {
            Toast.makeText(this, "最少选择" + least + "个文件", Toast.LENGTH_SHORT).show();
            return;
        }
        finishWithResult();
    }

    private void finishWithResult() {
        ArrayList<LocalMedia> result = new ArrayList<>(mSelectedList);
        if (mEnableCrop) {
            for (LocalMedia media : result) {
                if (media.getPictureType().startsWith("image")) {
                    media.setCutPath(crop(media.getPath()));
                }
            }
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Writes a centre crop of the picture, at the set aspect ratio and at most the set width, to the cache folder.
     * A picture that can't be decoded or written is returned as it is.
     */
    private String crop(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return path;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (mAspectRatioX > 0 && mAspectRatioY > 0) {
            if ((long) width * mAspectRatioY > (long) height * mAspectRatioX) {
                cropWidth = (int) Math.max(1, (long) height * mAspectRatioX / mAspectRatioY);
            } else {
                cropHeight = (int) Math.max(1, (long) width * mAspectRatioY / mAspectRatioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        if (mCropWidth > 0 && cropWidth > mCropWidth) {
            cropped = Bitmap.createScaledBitmap(cropped, mCropWidth,
                    Math.max(1, (int) ((long) cropHeight * mCropWidth / cropWidth)), true);
        }
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return path;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void loadMedia(int mimeType, boolean showGif, int videoMaxSecond) {
        List<MediaItem> found = new ArrayList<>();
        queryMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, found);
        if (mimeType != PictureMimeType.ofImage()) {
            queryMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, found);
        }
        if (found.isEmpty()) {
            String[] folders = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
                    Environment.DIRECTORY_MOVIES};
            Set<String> seen = new HashSet<>();
            for (String folder : folders) {
                scanFolder(Environment.getExternalStoragePublicDirectory(folder), 0, seen, found);
            }
        }
        for (MediaItem item : found) {
            String type = item.media.getPictureType();
            boolean video = type.startsWith("video");
            if ((video && mimeType == PictureMimeType.ofImage())
                    || (!showGif && type.equals("image/gif"))
                    || (video && videoMaxSecond > 0 && item.durationMillis > videoMaxSecond * 1000L)) {
                continue;
            }
            mMediaList.add(item);
        }
        Collections.sort(mMediaList, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                return b.dateMillis < a.dateMillis ? -1 : b.dateMillis == a.dateMillis ? 0 : 1;
            }
        });
    }

    private void queryMediaStore(Uri uri, boolean video, List<MediaItem> found) {
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String type = cursor.getString(1);
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                if (type == null) {
                    type = mimeTypeOf(path);
                }
                if (type != null) {
                    long duration = video ? cursor.getLong(3) : 0;
                    found.add(new MediaItem(new LocalMedia(path, type), cursor.getLong(2) * 1000, duration));
                }
            }
        } catch (RuntimeException e) {
            // No permission to read the store, or no store: the folder scan takes over.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void scanFolder(File folder, int depth, Set<String> seen, List<MediaItem> found) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (depth < MAX_SCAN_DEPTH) {
                    scanFolder(file, depth + 1, seen, found);
                }
                continue;
            }
            String path = file.getAbsolutePath();
            String type = mimeTypeOf(path);
            if (type != null && seen.add(path)) {
                long duration = type.startsWith("video") ? videoDurationOf(path) : 0;
                found.add(new MediaItem(new LocalMedia(path, type), file.lastModified(), duration));
            }
        }
    }

    private static long videoDurationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static String mimeTypeOf(String path) {
        int dot = path.lastIndexOf('.');
        String extension = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "webm":
                return "video/webm";
            case "mkv":
                return "video/x-matroska";
            default:
                return null;
        }
    }

    private static String durationText(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * One square cell per file: the thumbnail, a 视频 mark with the length for a video and, in multiple mode, the
     * file's number in the selection.
     */
    private class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMediaList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMediaList.get(position).media;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(PictureSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
                cell.setPadding(dp(1), dp(1), dp(1), dp(1));
                ImageView thumbIV = new ImageView(PictureSelectorActivity.this);
                thumbIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbIV.setBackgroundColor(Color.DKGRAY);
                cell.addView(thumbIV, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                TextView videoTV = new TextView(PictureSelectorActivity.this);
                videoTV.setTextColor(Color.WHITE);
                videoTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                videoTV.setPadding(dp(4), 0, dp(4), dp(2));
                cell.addView(videoTV, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
                TextView numberTV = new TextView(PictureSelectorActivity.this);
                numberTV.setTextColor(Color.WHITE);
                numberTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                numberTV.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams numberParams = new FrameLayout.LayoutParams(dp(22), dp(22),
                        Gravity.TOP | Gravity.END);
                numberParams.setMargins(0, dp(4), dp(4), 0);
                cell.addView(numberTV, numberParams);
            }
            final MediaItem item = mMediaList.get(position);
            ImageView thumbIV = (ImageView) cell.getChildAt(0);
            TextView videoTV = (TextView) cell.getChildAt(1);
            TextView numberTV = (TextView) cell.getChildAt(2);
            Glide.with(PictureSelectorActivity.this).load(new File(item.media.getPath()))
                    .apply(new RequestOptions().centerCrop().override(mThumbSize))
                    .into(thumbIV);
            boolean video = item.media.getPictureType().startsWith("video");
            videoTV.setVisibility(video ? View.VISIBLE : View.GONE);
            videoTV.setText(video ? "视频 " + durationText(item.durationMillis) : "");
            int order = mSelectedList.indexOf(item.media);
            numberTV.setVisibility(mSelectionMode == PictureConfig.SINGLE ? View.GONE : View.VISIBLE);
            numberTV.setText(order < 0 ? "" : String.valueOf(order + 1));
            numberTV.setBackgroundColor(order < 0 ? Color.argb(0x66, 0, 0, 0) : Color.rgb(0x2B, 0xB2, 0x4C));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMediaClick(item.media);
                }
            });
            return cell;
        }
    }
}
