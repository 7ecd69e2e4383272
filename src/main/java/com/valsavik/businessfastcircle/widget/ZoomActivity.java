package com.valsavik.businessfastcircle.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图：全屏翻看一组图片，从给定的序号开始，可缩放，点图片返回，底部显示 "当前 / 总数"。
 */
public class ZoomActivity extends BaseActivity {

    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_IMAGE_LIST = "image_list";
    // 共享元素名
    public static final String EXTRA_PICTURE = "picture";

    private ZoomViewPager mZoomViewPager;
    private TextView mTextView;
    private List<View> mViewList = new ArrayList<>();
    private ArrayList<String> mImageList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zoom;
    }

    @Override
    protected void setSystemUi() {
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
        mZoomViewPager = byId(R.id.zvp_activity_zoom);
        mTextView = byId(R.id.tv_activity_zoom);
    }

    @Override
    public void initData() {
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        ArrayList<String> imageList = getIntent().getStringArrayListExtra(EXTRA_IMAGE_LIST);
        if (imageList != null) {
            mImageList = imageList;
        }
        for (int i = 0; i < mImageList.size(); i++) {
            mViewList.add(getView(i));
        }
        mZoomViewPager.setAdapter(new VpAdapter(mViewList));
        if (mImageList.isEmpty()) {
            return;
        }
        position = Math.max(0, Math.min(position, mImageList.size() - 1));
        mZoomViewPager.setCurrentItem(position);
        ViewCompat.setTransitionName(((LinearLayout) mViewList.get(position)).getChildAt(0), EXTRA_PICTURE);
        mTextView.setText((position + 1) + " / " + mImageList.size());
    }

    @Override
    public void initEvent() {
        mZoomViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTextView.setText((position + 1) + " / " + mImageList.size());
            }
        });
    }

    private View getView(int position) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView pictureIV = new ImageView(mContext);
        pictureIV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pictureIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(pictureIV);
        Glide.with(this).load(mImageList.get(position))
                .apply(new RequestOptions().error(R.drawable.bg_default_error_big))
                .into(new DrawableImageViewTarget(pictureIV) {
                    @Override
                    public void onResourceReady(Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        super.onResourceReady(drawable, transition);
                        photoViewAttacher.update();
                    }
                });
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                onBackPressed();
            }
        });
        layout.addView(pictureIV);
        return layout;
    }

    public static void open(Context context, ArrayList<String> imageList, int position) {
        context.startActivity(intent(context, imageList, position));
    }

    /**
     * 带共享元素转场：context 须是 Activity
     */
    public static void open(Context context, View view, ArrayList<String> imageList, int position) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, view, EXTRA_PICTURE);
        ActivityCompat.startActivity(context, intent(context, imageList, position), options.toBundle());
    }

    private static Intent intent(Context context, ArrayList<String> imageList, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, position);
        bundle.putStringArrayList(EXTRA_IMAGE_LIST, imageList);
        Intent intent = new Intent(context, ZoomActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
}
