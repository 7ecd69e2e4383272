/*
 * Shows a list of image URLs in a swipeable pager, one zoomable page per URL, with a position
 * counter; tapping an image goes back and a long press opens a popup whose save entry downloads an
 * image into the album. In IM mode initData also queries the image messages of the passed
 * message's session into imageMsgList, newest first, and saving then prefers the attachment URL at
 * the pager's index. A message-status observer is registered in initData and removed in onDestroy.
 * While downloadMessage is set, that observer saves the downloaded original of that message into
 * the album.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.widget.ZoomViewPager;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * ================================================
 * <p>
 * 放大图片
 * <p>
 * ================================================
 */

public class IMMessageZoomActivity extends BaseActivity {

    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_IMAGE_LIST = "image_list";
    /**
     * Public so the launching screen can give its shared view the same transition name that
     * initData puts on the opening page's ImageView.
     */
    public static final String EXTRA_PICTURE = "picture";

    private TextView mTextView;
    private RelativeLayout mTopBarRL;
    private ImageView mCloseIV;
    private ZoomViewPager mZoomViewPager;
    private ImageView mAllIV;

    /**
     * One page view per URL in mImageList, at the same index; the pager adapter, the counter and
     * the save lookup all rely on that alignment.
     */
    private List<View> mViewList = new ArrayList<View>();
    private ArrayList<String> mImageList = new ArrayList<String>();

    private IMMessage mIMMessage;
    private PopupWindow mOperatePopupWindow;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zoom;
    }

    @Override
    protected void setSystemUi() {
        // From API 21 the layout extends under transparent status and navigation bars so images
        // can use the whole screen; older versions keep the default system UI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void initView() {
        mZoomViewPager = byId(R.id.zvp_activity_zoom);

        mTextView = byId(R.id.tv_activity_zoom);
    }

    @Override
    public void initData() {
        // Registered first and paired with registerObservers(false) in onDestroy, so status events
        // arrive for the activity's whole lifetime.
        registerObservers(true);
        Bundle bundle = getIntent().getExtras();
        // A missing position reads as 0. The position must index an existing page, since
        // mViewList.get(position) below needs a non-empty list that contains it.
        int position = bundle.getInt(EXTRA_POSITION);
        mImageList = bundle.getStringArrayList(EXTRA_IMAGE_LIST);
        isIMMessage = bundle.getBoolean("isIMMsg", false);

        // A missing list builds no pages here instead of failing at this step.
        int size = mImageList != null ? mImageList.size() : 0;

        for (int i = 0; i < size; i++) {
            mViewList.add(getView(i));
        }

        mZoomViewPager.setAdapter(new VpAdapter(mViewList));
        mZoomViewPager.setCurrentItem(position);

        // Only the opening page gets the shared transition name; its ImageView is child 0 of the
        // wrapper LinearLayout built in getView.
        ViewCompat.setTransitionName(((LinearLayout) mViewList.get(position)).getChildAt(0),
                EXTRA_PICTURE);

        // The counter is one-based: position 2 in a list of 5 shows "3 / 5", and onPageSelected
        // rewrites it the same way on every swipe.
        mTextView.setText((position + 1) + " / " + mImageList.size());

        if (isIMMessage) {
            //获取传过来的IMMessage
            mIMMessage = (IMMessage) getIntent().getSerializableExtra("IMMsg");
            getImgIMMessage();
        }
    }

    @Override
    public void initEvent() {
        //ViewPager的监听事件
        mZoomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTextView.setText((position + 1) + " / " + mImageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    @Override
    protected void onDestroy() {
        // Hides any progress dialog before teardown; the observer is removed only after
        // super.onDestroy().
        DialogUtil.hideProgress();
        super.onDestroy();
        registerObservers(false);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 转场Activity跳转
     *
     * @param context
     * @param list     图片列表
     * @param position 里表位置
     */
    public static void open(Context context, ArrayList<String> list, int position, boolean isIMMessage, IMMessage imMessage) {
        // Position, URL list and IM flag go into a bundle, while the message is added as a
        // separate extra that initData reads back with getSerializableExtra.
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, position);
        bundle.putStringArrayList(EXTRA_IMAGE_LIST, list);
        bundle.putBoolean("isIMMsg", isIMMessage);
        Intent intent = new Intent();
        intent.setClass(context, IMMessageZoomActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("IMMsg", imMessage);
        context.startActivity(intent);
    }

    /**
     * Builds the page for index i: a full-size vertical LinearLayout centring one FIT_CENTER
     * ImageView, with a PhotoViewAttacher that adds pinch-zoom and tap handling.
     */
    private View getView(final int i) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(linearParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Attached before the image arrives, so at first the attacher works on an empty view with
        // nothing to size against.
        final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);

        // A custom target lets the attacher recompute its zoom bounds once the drawable is set;
        // super.onResourceReady must run first so update() sees the new image.
        Glide.with(this).load(mImageList.get(i)).into(new DrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                photoViewAttacher.update();
            }
        });

        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                // A single tap on the photo leaves the screen through the normal back handling.
                onBackPressed();
            }
        });
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperatePopupWindow();
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });

        linearLayout.addView(imageView);
        return linearLayout;
    }

    /**
     * Same toggle as the QR screen's popup: a showing popup is dismissed, otherwise new content
     * and a new full-window PopupWindow are created. Only save and cancel act, since share is
     * hidden.
     */
    private void showOperatePopupWindow() {
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View content = mInflater.inflate(R.layout.dialog_qrcode_operate, null);
            TextView shareTV = (TextView) content.findViewById(R.id.tv_popwindow_qrcode_operate_share);
            TextView saveTV = (TextView) content.findViewById(R.id.tv_popwindow_qrcode_operate_save);
            TextView cancelTV = (TextView) content.findViewById(R.id.tv_popwindow_qrcode_operate_cancel);

            /**
             * 分享功能
             */
            shareTV.setVisibility(View.GONE);

            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The download waits on Glide's blocking get(), which must not run on the main
                    // thread; toasts and the popup dismissal are posted back with runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // The pager index is used directly as an index into imageMsgList.
                                // The list passed to open() must follow the same newest-first
                                // order. imageMsgList is only filled in IM mode; without a
                                // message at that index the shown image's URL is saved.
                                int currentItem = mZoomViewPager.getCurrentItem();
                                String url = currentItem < imageMsgList.size()
                                        ? ((ImageAttachment) imageMsgList.get(currentItem).getAttachment()).getUrl()
                                        : mImageList.get(currentItem);
                                Bitmap bitmap = Glide.with(IMMessageZoomActivity.this)
                                        .asBitmap()
                                        .load(url)
                                        .submit()
                                        .get();
                                // A false result gives no toast, but the popup is still dismissed.
                                final boolean success = ImageUtil.saveImageToAlbum(IMMessageZoomActivity.this, bitmap);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success) {
                                            ToastHelper.showToast(IMMessageZoomActivity.this, getString(R.string.save_success));
                                        }
                                        // Reached only after a successful download. On an
                                        // exception onSaveFailed() closes the popup instead.
                                        mOperatePopupWindow.dismiss();
                                    }
                                });
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                // Both exception types end in onSaveFailed, which shows the
                                // failure toast and closes the popup on the main thread.
                                onSaveFailed();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                onSaveFailed();
                            }
                        }
                    }.start();
                }
            });

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatePopupWindow.dismiss();
                }
            });

            mOperatePopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mOperatePopupWindow.showAtLocation(content, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Called from the worker thread's catch blocks, so the toast and dismissal are posted to the
     * main thread.
     */
    private void onSaveFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(IMMessageZoomActivity.this, "保存失败!");
                mOperatePopupWindow.dismiss();
            }
        });
    }

    private String filePath;                //聊天界面图片路径

    /**
     * 保存文件的时候用到的IMMessage类
     */
    private IMMessage downloadMessage;

    /**
     * Filled asynchronously by getImgIMMessage and empty until its query succeeds, so a save
     * tapped earlier falls back to the URL in mImageList.
     */
    private List<IMMessage> imageMsgList = new ArrayList<>();

    /**
     * 用于判断是否为IM图片
     */
    private boolean isIMMessage = false;

    /**
     * Builds an empty message in the same session with time 0 as the query anchor and asks for
     * image messages with a limit of Integer.MAX_VALUE. The callback clears the list before
     * refilling it, so a repeated query leaves no duplicates.
     */
    private void getImgIMMessage() {
        IMMessage msg = MessageBuilder.createEmptyMessage(mIMMessage.getSessionId(), mIMMessage.getSessionType(), 0);
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image,
                msg, Integer.MAX_VALUE).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {
                //遍历所有图片消息
                imageMsgList.clear();
                // Items are copied into the existing list object, so the field keeps pointing at
                // the same list that the save thread reads.
                for (IMMessage m : param) {
                    imageMsgList.add(m);
                }
                //降序排列 新图片在前面
                Collections.reverse(imageMsgList);
            }

            // Failures leave imageMsgList as it was, which is empty on first load, so saving then
            // uses the shown image's URL.
            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * 观察者，用于观察Message下载事件
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            LogUtil.e("TAG-StatusObserver", "");
            if (downloadMessage != null) {
                DialogUtil.hideProgress();
                if (message.isTheSame(downloadMessage)) {
                    // An event for the matching message before its download completes is ignored;
                    // a later event for it triggers the save.
                    if (isOriginDataHasDownloaded(message)) {
                        saveImgFileToAlbum(message);
                    }
                } else {
                    ToastHelper.showToast(mActivity, "已选择!");
                }
            }
        }
    };

    /**
     * 注册消息状态观察者
     *
     * @param register
     */
    private void registerObservers(boolean register) {
        // true subscribes and false unsubscribes the same observer instance, so the field must
        // hold the same object for both calls.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, register);
    }

    /**
     * 判断附件原文件是否已经下载
     *
     * @param message
     * @return
     */
    private boolean isOriginDataHasDownloaded(IMMessage message) {
        // Counts as downloaded only when a local path exists and the attachment status is
        // transferred; either condition alone is not enough.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        return !TextUtils.isEmpty(attachment.getPath()) &&
                message.getAttachStatus() == AttachStatusEnum.transferred;
    }

    /**
     * 保存图片文件至相册
     *
     * @param message
     */
    private void saveImgFileToAlbum(IMMessage message) {
        // Renames the cached original to its display name next to the cache file, inserts it into
        // the system gallery, then asks the media scanner to index the new path. Example: cache
        // path /c/abc, display name photo, extension png gives /c/photo.png and title photo.png,
        // while a display name already ending in .png keeps a single suffix in the path.
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        //获取文件缓存的路径
        String cachePath = attachment.getPathForSave();
        // A cache path with no slash gives lastIndexOf -1, so substring(0, 0) is used and the
        // display name stands alone as a relative path.
        String newDisplayNamePath = cachePath.substring(0, cachePath.lastIndexOf("/") + 1)
                + attachment.getDisplayName();
        String extension = "." + attachment.getExtension();
        String title = attachment.getDisplayName() + extension;
        String displayName = newDisplayNamePath.endsWith(extension) ?
                newDisplayNamePath : (newDisplayNamePath + extension);
        try {
            //从原本的路径中读取文件, 生成File对象
            File oldFile = new File(cachePath);
            //生成新路径下文件的File对象, 并将原本的文件重命名
            File newFile = new File(displayName);
            oldFile.renameTo(newFile);
            //把重命名了的文件插入系统相册
            MediaStore.Images.Media.insertImage(mActivity.getContentResolver(),
                    newFile.getAbsolutePath(), title, null);
        } catch (FileNotFoundException e) {
            LogUtil.e("TAG", "插入系统相册异常");
            e.printStackTrace();
        }
        //插入完成后把文件夹更新
        Uri uri = Uri.fromFile(new File(displayName));
        // Broadcasts a scan request for the renamed path so gallery apps list the file.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        ToastHelper.showToast(mActivity, "已保存至手机!");
        // Clearing downloadMessage stops the observer from acting again on later events of the
        // same message.
        downloadMessage = null;
    }
}
