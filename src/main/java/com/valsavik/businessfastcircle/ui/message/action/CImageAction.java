/*
 * Sends images and videos from the gallery or the in-app camera into the session. A tap goes
 * straight to openAlbum, a PictureSelector gallery of any media type that allows one to fifteen
 * items. openShot checks permissions on Android 6.0 and later before opening CameraActivity.
 * onActivityResult routes each request code and hands every resulting path to
 * setVideoImgIMmessage, which builds and sends either a video message or an image message.
 */
package com.valsavik.businessfastcircle.ui.message.action;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.cjt2325.cameralibrary.JCameraView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.friendcircle.CameraActivity;
import com.valsavik.businessfastcircle.util.FileUtil;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class CImageAction extends BaseAction {

    /**
     * Private request codes, 3 for the camera and 4 for the album, are wrapped by makeRequestCode
     * at launch and matched in plain form in onActivityResult.
     */
    private static final int REQUEST_CODE_IMAGE_PHOTO = 3;

    private static final int PERMISSION_REQUEST_CODE_IMAGE_SHOT = 5;

    /**
     * Rebuilt on each showVideoSelectDialog call; the item listeners reach it through this field,
     * so they act on the newest dialog.
     */
    private CustomAlertDialog mDialog;
    private static final int REQUEST_CODE_IMAGE_ALBUM = 4;

    public CImageAction() {
        super(R.drawable.icon_msg_picture, R.string.input_panel_photo);
    }

    @Override
    public void onClick() {
        openAlbum();
    }

    /**
     * Builds a dialog, titled with the photo label, holding a camera item that runs openShot and
     * an album item that runs openAlbum.
     */
    private void showVideoSelectDialog() {
        mDialog = new CustomAlertDialog(getActivity());
        mDialog.setTitle(getActivity().getString(R.string.input_panel_photo));
        mDialog.addItem("相机", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {

                openShot();
                mDialog.show();

            }
        });
        mDialog.addItem("从手机相册中选择", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                mDialog.show();
                openAlbum();
            }
        });
        mDialog.show();
    }

    //打开拍摄页面
    private void openShot() {
        // Runtime permission checks exist only from API 23; on older releases the camera opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The first missing grant among storage, audio and camera triggers one request for all
            // three, and the method returns without opening the camera. Only with all three
            // granted does CameraActivity start.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_IMAGE_SHOT);
            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_IMAGE_SHOT);
            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_IMAGE_SHOT);
            } else {
                CameraActivity.open(getActivity(), JCameraView.BUTTON_STATE_BOTH, CameraActivity.SHOT_DURATION_TIME_15, makeRequestCode(REQUEST_CODE_IMAGE_PHOTO));
            }
        } else {
            CameraActivity.open(getActivity(), JCameraView.BUTTON_STATE_BOTH, CameraActivity.SHOT_DURATION_TIME_15, makeRequestCode(REQUEST_CODE_IMAGE_PHOTO));
        }
    }

    private void openAlbum() {
        // Multi-select gallery of images and videos: one to fifteen items, four per row, with no
        // camera tile and with cropping and compression switched off.
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofAll())
                .maxSelectNum(15)
                .minSelectNum(1)//最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .enableCrop(false)// 是否裁剪
                .compress(false)// 是否压缩
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .recordVideoSecond(15)
                .isDragFrame(true)
                .forResult(makeRequestCode(REQUEST_CODE_IMAGE_ALBUM));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results are told apart by the plain request code; any other code does
        // nothing here.
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_PHOTO:
                // Only a picture result is sent from the camera; any other camera result code is
                // ignored.
                if (resultCode == CameraActivity.RESULT_CODE_PICTURE) {// 图片
                    String picturePath = data.getStringExtra("picture_path");
                    if (!TextUtils.isEmpty(picturePath)) {
                        setVideoImgIMmessage(picturePath, false);
                    }
                }
                break;
            case REQUEST_CODE_IMAGE_ALBUM:
                String model;
                // Each selected item becomes its own message, in list order, so three photos and
                // one video send four messages.
                for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                    boolean isVideo ;
                    // The MIME type decides the kind, e.g. "video/mp4" is sent as a video and
                    // "image/jpeg" as an image.
                    if (media.getPictureType().startsWith("video")) {
                        isVideo = true;
                        model = media.getPath();
                    } else {
                        isVideo = false;
                        model = media.getPath();
                    }
                    // 相册可能返回uri，需转换为文件路径
                    if (FileUtil.isCheckPathUri(model)) {
                        Uri uri = Uri.parse(model);
                        model = FileUtil.getPath(getActivity(), uri);
                    }
                    setVideoImgIMmessage(model, isVideo);
                }

                break;
        }
    }

    /**
     * In the video branch the file is hashed by stream MD5, and duration, width and height are
     * read from a MediaPlayer that is released before sending. In the image branch, chat rooms use
     * the chat-room builder and other sessions the normal one.
     */
    private void setVideoImgIMmessage(String model, boolean isVideo) {
        if (isVideo) {
            String md5 = MD5.getStreamMD5(model);
            File file = new File(model);
            MediaPlayer mp = getVideoMediaPlayer(file);
            // With no player, duration, width and height all fall back to 0 and the video is still
            // sent.
            long duration = mp == null ? 0 : mp.getDuration();
            int height = mp == null ? 0 : mp.getVideoHeight();
            int width = mp == null ? 0 : mp.getVideoWidth();
            if (mp != null) {
                mp.release();
            }
            IMMessage imageMsg = MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, duration, width, height, md5);
            sendMessage(imageMsg);
        } else {
            File file = new File(model);
            IMMessage imageMessage;
            // The null check lets the image go through MessageBuilder when no container is
            // attached.
            if (null != getContainer() && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
                imageMessage = ChatRoomMessageBuilder.createChatRoomImageMessage(getAccount(), file, file.getName());
            } else {
                imageMessage = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
            }

            sendMessage(imageMessage);
        }
    }

    /*
     * 获取文件的播放时间
     * */
    private MediaPlayer getVideoMediaPlayer(File file) {
        // Null is returned when the player cannot be made, whether MediaPlayer.create gives null
        // or throws; callers then use zero metadata.
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaPlayer;
    }
}
