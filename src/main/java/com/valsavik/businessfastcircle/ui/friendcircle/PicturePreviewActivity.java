/*
 * Full-screen, swipeable preview of a list of images, with a page counter and a delete button. The
 * caller passes the image list and a starting index through one of the open methods. initData
 * builds one page per image with getView and hands the page list to a VpAdapter, keeping mViewList
 * and mImageList aligned by index. Deleting removes the current entry from both lists, posts a
 * DeleteSelectPictureEvent carrying its index on the EventBus and refreshes the pager, finishing
 * once no image is left. Tapping a photo acts like going back.
 */
package com.valsavik.businessfastcircle.ui.friendcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.DeleteSelectPictureEvent;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.StatusBarUtil;
import com.valsavik.businessfastcircle.widget.ZoomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片预览
 */
public class PicturePreviewActivity extends BaseActivity {

    /**
     * Intent extra keys written by both open methods and read back in initData.
     */
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_IMAGE_LIST = "image_list";
    // 共享动画属性
    public static final String EXTRA_PICTURE = "picture";
    /**
     * Holds one page for each entry of mImageList at the same index; onClick depends on that
     * pairing when it deletes.
     */
    private List<View> mViewList = new ArrayList<>();
    private VpAdapter mViewPageAdapter;
    private ZoomViewPager mZoomViewPager;
    private TextView mTextView;
    private ArrayList<String> mImageList = new ArrayList<>();
    private View mTopBarView;
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mDeleteIV;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_picture_preview;
    }

    @Override
    protected void setSystemUi() {
        // From Lollipop on, the window draws behind transparent status and navigation bars;
        // initView makes up for this at the top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void initView() {
        mTopBarView = byId(R.id.layout_top_bar);
        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) mTopBarView.getLayoutParams();
        // A top margin equal to the status-bar height keeps the top bar below the status bar,
        // which the window now draws under.
        topLayoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0);
        mTopBarView.setLayoutParams(topLayoutParams);
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        // 删除按钮
        mDeleteIV = (ImageView) byId(R.id.iv_layout_top_bar_operate);
        RelativeLayout.LayoutParams deleteLayoutParams = (RelativeLayout.LayoutParams) mDeleteIV.getLayoutParams();
        // Converts 50dp to pixels for the current screen density.
        deleteLayoutParams.width = (int) DisplayUtil.dpToPx(mActivity, 50);
        deleteLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mDeleteIV.setLayoutParams(deleteLayoutParams);
        mDeleteIV.setImageResource(R.drawable.delete);

        mZoomViewPager = (ZoomViewPager) byId(R.id.zvp_activity_zoom);
        mTextView = (TextView) byId(R.id.tv_activity_zoom);
    }

    @Override
    public void initData() {
        // position is zero-based and the counters show it one-based, so index 0 of 5 images reads
        // 1 / 5.
        int position = getIntent().getExtras().getInt(EXTRA_POSITION);
        mImageList = getIntent().getExtras().getStringArrayList(EXTRA_IMAGE_LIST);
        for (int i = 0; i < (mImageList != null ? mImageList.size() : 0); i++) {
            mViewList.add(getView(i));
        }
        // Returning POSITION_NONE makes ViewPager discard and rebuild every page on
        // notifyDataSetChanged, which is how a deletion shows the shifted pages instead of stale
        // ones.
        mViewPageAdapter = new VpAdapter(mViewList) {
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        mZoomViewPager.setAdapter(mViewPageAdapter);
        mZoomViewPager.setCurrentItem(position);
        // 绑定sharedElementName
        ViewCompat.setTransitionName(((LinearLayout) mViewList.get(position)).getChildAt(0), EXTRA_PICTURE);
        mTextView.setText((position + 1) + " / " + mImageList.size());
        mTitleTV.setText((position + 1) + " / " + mImageList.size());
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mDeleteIV.setOnClickListener(this);
        // 设置页面监听事件
        mZoomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is the newly selected zero-based index; both counters are kept identical.
                mTextView.setText((arg0 + 1) + " / " + mImageList.size());
                mTitleTV.setText((arg0 + 1) + " / " + mImageList.size());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.iv_layout_top_bar_operate:
                // Both lists are trimmed at the same index, so image i and page i stay paired.
                mImageList.remove(mZoomViewPager.getCurrentItem());
                mViewList.remove(mZoomViewPager.getCurrentItem());
                DeleteSelectPictureEvent event = new DeleteSelectPictureEvent();
                // getCurrentItem is read before notifyDataSetChanged, so it still equals the index
                // just removed, and that index is what event subscribers receive.
                event.setPosition(mZoomViewPager.getCurrentItem());
                EventBus.getDefault().post(event);
                // With no image left the activity closes; otherwise the pager is only refreshed
                // and stays open.
                if (mImageList.size() == 0) {
                    mViewPageAdapter.notifyDataSetChanged();
                    finish();
                } else {
                    mViewPageAdapter.notifyDataSetChanged();
                }
                // The counters are recomputed after the refresh, so the total shows one less than
                // before.
                mTextView.setText((mZoomViewPager.getCurrentItem() + 1) + " / " + mImageList.size());
                mTitleTV.setText((mZoomViewPager.getCurrentItem() + 1) + " / " + mImageList.size());
                break;
            default:
                break;
        }
    }

    /**
     * 打开查看图片页面的方法,用于使用者集成从Activity打开页面的方式
     *
     * @param activity
     * @param position
     * @param imageList
     */
    public static void open(Context activity, ArrayList<String> imageList, int position) {
        // Opens without a transition; the list and index travel in a Bundle that initData reads
        // back.
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, position);
        bundle.putStringArrayList(EXTRA_IMAGE_LIST, imageList);
        Intent intent = new Intent();
        intent.setClass(activity, PicturePreviewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 打开查看图片页面的方式，带共享元素转场动画
     *
     * @param activity
     * @param imageList
     * @param position
     */
    public static void open(Context activity, View view, ArrayList<String> imageList, int position) {
        // activity must really be an Activity, because it is cast for the scene transition. view
        // is the on-screen image that animates into the preview page carrying the EXTRA_PICTURE
        // name.
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, position);
        bundle.putStringArrayList(EXTRA_IMAGE_LIST, imageList);
        Intent intent = new Intent();
        intent.setClass(activity, PicturePreviewActivity.class);
        intent.putExtras(bundle);
        // 第三个参数表示sharedElementName,即每个页面上的共享控件名，用来配对两个页面动画
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) activity, view, EXTRA_PICTURE);
        ActivityCompat.startActivity(activity, intent, compat.toBundle());
    }

    /**
     * Builds one page: a centered LinearLayout whose only child is a full-size ImageView, so
     * initData can find the image as child 0.
     */
    private View getView(int position) {
        // 线性布局
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout view = new LinearLayout(mContext);
        view.setLayoutParams(layoutParams);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        // 照片布局
        LinearLayout.LayoutParams layoutParamsChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView picture = new ImageView(mContext);
        picture.setLayoutParams(layoutParamsChild);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The attacher adds pinch-zoom and tap handling to the plain ImageView. It is final so the
        // Glide target below can reach it.
        final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(picture);

        // 图片加载完成后刷新缩放控制
        Glide.with(this).load(mImageList.get(position))
                .apply(new RequestOptions().error(R.drawable.ic_launcher_background))
                .into(new DrawableImageViewTarget(picture) {
                    @Override
                    public void onResourceReady(Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        super.onResourceReady(drawable, transition);
                        // Refits the attacher's zoom and scale to the size of the drawable that
                        // was just set.
                        photoViewAttacher.update();
                    }
                });
        photoViewAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // A single tap on the photo behaves like the back key.
                onBackPressed();
            }
        });
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        view.addView(picture);
        return view;
    }
}
