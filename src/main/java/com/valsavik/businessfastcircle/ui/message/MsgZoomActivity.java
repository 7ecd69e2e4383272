/*
 * Shows chat images full screen in a swipeable, zoomable pager. One of two static open methods
 * packs a URL list, a start position and, optionally, a chat message and menu flag into intent
 * extras. initData reads these, builds one page per URL and keeps an "n / total" counter in step
 * with the pager. When a message is passed, every image message of its session is queried
 * asynchronously into imageMsgList, which the long-press save menu indexes by page position.
 * Saving loads the picture through Glide on a background thread, writes it as a bitmap or GIF,
 * then shows a toast and closes the popup on the UI thread.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.util.StatusBarUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ZoomViewPager;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MsgZoomActivity extends BaseActivity {

    private RelativeLayout mTopBarRL;
    private ImageView mCloseIV;
    private ImageView mAllIV;
    private ZoomViewPager mZoomViewPager;
    private TextView mTextView;

    /**
     * Null until the first long press; a new popup is built on each long press that finds none
     * showing.
     */
    private PopupWindow mOperatePopupWindow;

    /**
     * Also used as the shared-element transition name, both when launching with a view and when
     * tagging the starting page's ImageView.
     */
    public static final String EXTRA_PICTURE = "picture";
    private static final String EXTRA_IMAGE_LIST = "image_list";
    private static final String EXTRA_POSITION = "position";

    public static final String EXTRA_MSG = "msg";
    public static final String EXTRA_SHOW_ALL_MENU = "show_all_menu";

    /**
     * One LinearLayout per URL, at the same index as mImageList; each page's child at index 0 is
     * its ImageView.
     */
    private List<View> mViewList = new ArrayList<>();
    /**
     * Replaced by the intent's list in initData, so this initial empty list is only a default.
     */
    private ArrayList<String> mImageList = new ArrayList<>();
    /**
     * Null when opened through the transition overload of open; checkIMMessage then returns at
     * once and imageMsgList stays empty.
     */
    private IMMessage mIMMessage;
    private boolean mShowAllMenu;

    /**
     * Filled by the session query callback; the save handler indexes it with the pager position,
     * the same index used for mImageList.
     */
    private ArrayList<IMMessage> imageMsgList = new ArrayList<>();

    /**
     * Written by the save worker thread and read by the runnable it then posts to the UI thread.
     */
    private boolean success = false;

    @Override
    protected void setSystemUi() {
        // setStatusBarColor and setNavigationBarColor need API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags draw content behind the status and navigation bars, which is why
            // initView pushes the top bar down by the status bar height.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_msg_zoom;
    }

    @Override
    public void initView() {
        mTopBarRL = (RelativeLayout) byId(R.id.rl_activity_msg_zoom_topbar);
        // The cast requires the top bar's parent in activity_msg_zoom to be a LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mTopBarRL.getLayoutParams();
        linearParams.setMargins(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0);
        mTopBarRL.setLayoutParams(linearParams);

        mCloseIV = (ImageView) byId(R.id.iv_activity_msg_zoom_close);
        mAllIV = (ImageView) byId(R.id.iv_activity_msg_zoom_all);
        mZoomViewPager = (ZoomViewPager) byId(R.id.zvp_activity_msg_zoom);
        mTextView = (TextView) byId(R.id.tv_activity_msg_zoom);

    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // A missing position extra reads as 0, and a missing menu flag reads as false, which hides
        // the all-media button.
        int position = bundle.getInt(EXTRA_POSITION);
        mImageList = bundle.getStringArrayList(EXTRA_IMAGE_LIST);
        mIMMessage = (IMMessage) bundle.getSerializable(EXTRA_MSG);
        mShowAllMenu = bundle.getBoolean(EXTRA_SHOW_ALL_MENU);

        if (mShowAllMenu) {
            mAllIV.setVisibility(View.VISIBLE);
        } else {
            mAllIV.setVisibility(View.GONE);
        }

        // A null list yields zero pages instead of a loop error.
        for (int i = 0; i < (mImageList != null ? mImageList.size() : 0); i++) {
            mViewList.add(getView(i));
        }

        mZoomViewPager.setAdapter(new VpAdapter(mViewList));
        mZoomViewPager.setCurrentItem(position);
        // Tags the starting page's image so the scene transition started by open(context, view,
        // list, pos) animates onto it; position must be a valid page index.
        ViewCompat.setTransitionName(((LinearLayout) mViewList.get(position)).getChildAt(0), EXTRA_PICTURE);
        // The counter is 1-based: position 2 in a list of 5 shows "3 / 5".
        mTextView.setText((position + 1) + " / " + mImageList.size());

        // Runs after the pager is built; results arrive later through the callback.
        checkIMMessage();
    }

    @Override
    public void initEvent() {
        mCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAllIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CWatchPicAndVideoMenuActivity.startActivity(mActivity, mIMMessage);
            }
        });

        mZoomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Same 1-based format as initData, recomputed on each page change.
                mTextView.setText((i + 1) + " / " + mImageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Starts without a shared-element transition and carries the message, so the save list and the
     * all-media button can be used.
     */
    public static void open(Context context, ArrayList<String> imageList, int position, IMMessage im, boolean showAllMenu) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, position);
        bundle.putStringArrayList(EXTRA_IMAGE_LIST, imageList);
        bundle.putSerializable(EXTRA_MSG, im);
        bundle.putBoolean(EXTRA_SHOW_ALL_MENU, showAllMenu);
        Intent intent = new Intent();
        intent.setClass(context, MsgZoomActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * context must be an Activity because of the cast. No message is passed, so imageMsgList stays
     * empty and the save option has no effect.
     */
    public static void open(Context context, View view, ArrayList<String> list, int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, pos);
        bundle.putStringArrayList(EXTRA_IMAGE_LIST, list);
        Intent intent = new Intent();
        intent.setClass(context, MsgZoomActivity.class);
        intent.putExtras(bundle);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)context, view, EXTRA_PICTURE);
        ActivityCompat.startActivity(context, intent, options.toBundle());
    }

    /**
     * Builds one page: a centred vertical LinearLayout holding a FIT_CENTER ImageView wired for
     * zoom, tap and long press.
     */
    private View getView(final int position) {
        ViewGroup.LayoutParams parentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(parentParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(childParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The attacher adds pinch and double-tap zoom to the ImageView. Its callbacks give every
        // page its tap and long-press behaviour.
        final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
        Glide.with(this).load(mImageList.get(position)).apply(new RequestOptions().placeholder(R.drawable.nim_image_default).error(R.drawable.nim_image_default)).into(new DrawableImageViewTarget(imageView){
            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                // Glide swaps the drawable after the placeholder, so update() makes the attacher
                // recompute its matrix for the new image size.
                photoViewAttacher.update();
            }
        });
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                // A single tap behaves like Back, so the return transition also runs on pages
                // opened with a shared element.
                onBackPressed();
            }
        });
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperatePopupWindow(position);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        linearLayout.addView(imageView);
        return linearLayout;
    }

    /*
     * Loads all image messages of the current session.
     */
    private void checkIMMessage() {
        if (mIMMessage == null) {
            return;
        }
        // An empty message in the same session, with time 0, serves as the query anchor. The
        // Integer.MAX_VALUE limit asks for every image message of the session.
        IMMessage anchor = MessageBuilder.createEmptyMessage(mIMMessage.getSessionId(), mIMMessage.getSessionType(), 0);
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image, anchor, Integer.MAX_VALUE)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> param) {
                        // Results are appended; checkIMMessage is called only from initData, so
                        // the list is filled once. On failure or exception the list simply stays
                        // empty.
                        for(IMMessage msg: param) {
                            imageMsgList.add(msg);
                        }
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }

    /**
     * Show the popup window to do the operate.
     */
    private void showOperatePopupWindow(final int position) {
        // A long press while the popup is showing dismisses it instead of opening another one.
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            final View inflate = mInflater.inflate(R.layout.dialog_qrcode_operate, null);
            TextView shareTV = inflate.findViewById(R.id.tv_popwindow_qrcode_operate_share);
            TextView saveTV = inflate.findViewById(R.id.tv_popwindow_qrcode_operate_save);
            TextView cancelTV = inflate.findViewById(R.id.tv_popwindow_qrcode_operate_cancel);

            // Only save and cancel are offered; the share entry from the shared layout is hidden.
            shareTV.setVisibility(View.GONE);
            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until the session query has returned at least one image message, tapping
                    // save does nothing.
                    if (imageMsgList.size() > 0) {
                        // submit().get() blocks until Glide finishes, so the loading runs on a
                        // separate thread, not the UI thread.
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    ImageAttachment attachment = (ImageAttachment)imageMsgList.get(position).getAttachment();
                                    String ext = attachment.getExtension();
                                    // The GIF check uses the attachment's extension. GIFs are
                                    // fetched through Glide first and then saved with saveGifFile
                                    // from their URL; other formats are decoded to a Bitmap and
                                    // saved to the album.
                                    if (!ImageUtil.isGif(ext)) {
                                        Bitmap bitmap = Glide.with((Activity) mActivity).asBitmap().load(mImageList.get(position)).submit().get();
                                        success = com.valsavik.businessfastcircle.util.ImageUtil.saveImageToAlbum(mActivity, bitmap);
                                    } else {
                                        Glide.with((Activity) mActivity).load(mImageList.get(position)).submit().get();
                                        success = com.valsavik.businessfastcircle.util.ImageUtil.saveGifFile(mActivity, mImageList.get(position));
                                    }
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                    success = false;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    success = false;
                                }
                                // This runnable also runs after ExecutionException or
                                // InterruptedException, so the popup closes and a toast is shown.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the success value set by the worker just before
                                        // this runnable was posted.
                                        if (success) {
                                            ToastUtil.showShort(mActivity, "已保存至手机!");
                                        } else {
                                            ToastUtil.showShort(mActivity, "保存失败");
                                        }
                                        // Closes the popup after either outcome.
                                        mOperatePopupWindow.dismiss();
                                    }
                                });
                            }
                        }.start();
                    }
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOperatePopupWindow.dismiss();
                }
            });
            // The popup fills the screen and is positioned at the top-left (0, 0) of the window.
            mOperatePopupWindow = new PopupWindow(inflate,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mOperatePopupWindow.showAtLocation(inflate, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
