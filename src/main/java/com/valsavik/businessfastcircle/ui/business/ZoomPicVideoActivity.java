package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.neliveplayer.playerkit.sdk.PlayerManager;
import com.netease.neliveplayer.playerkit.sdk.VodPlayer;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceTextureView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ZoomViewPager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 商品图片、视频全屏查看：按商品 id 取商品的轮播图（".mp4" 结尾的是视频），从给定页开始；
 * 视频从给定进度接着播放。返回时把当前页、视频进度和是否在播放交回商品详情。
 */
public class ZoomPicVideoActivity extends BaseActivity {

    private static final String EXTRA_PRODUCT_ID = "product_id";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_PROGRESS = "progress";
    private static final String EXTRA_IS_PLAYING = "is_playing";

    private ZoomViewPager mZoomViewPager;
    private TextView mPageTV;
    private List<View> mViewList = new ArrayList<>();
    private List<String> mUrlList = new ArrayList<>();
    private VodPlayer mVodPlayer;
    private int mVideoPosition = -1;
    private int mPosition;

    public static void open(Activity activity, String productId, int position, long progress, boolean isPlaying, int requestCode) {
        Intent intent = new Intent(activity, ZoomPicVideoActivity.class);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_PROGRESS, progress);
        intent.putExtra(EXTRA_IS_PLAYING, isPlaying);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zoom;
    }

    @Override
    public void initView() {
        mZoomViewPager = byId(R.id.zvp_activity_zoom);
        mPageTV = byId(R.id.tv_activity_zoom);
    }

    @Override
    public void initData() {
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        Map<String, String> map = new HashMap<>();
        map.put("productId", getIntent().getStringExtra(EXTRA_PRODUCT_ID));
        map.put("userId", AccountManager.sUserBean.getId());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getProductDetail(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") != 0) {
                                ToastUtil.showShort(mContext, jsonObject.getString("info"));
                                return;
                            }
                            String lunboImage = jsonObject.getJSONObject("data").getJSONObject("product").optString("lunboImage");
                            for (String url : lunboImage.split(",")) {
                                if (!TextUtils.isEmpty(url)) {
                                    mUrlList.add(url);
                                }
                            }
                            showPages();
                        } catch (JSONException e) {
                            ToastUtil.showShort(mContext, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtil.showShort(mContext, getString(R.string.network_unconnected));
                    }
                });
    }

    @Override
    public void initEvent() {
        mZoomViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                mPageTV.setText((position + 1) + " / " + mUrlList.size());
                if (mVodPlayer != null && position != mVideoPosition && mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                }
            }
        });
    }

    private void showPages() {
        for (int i = 0; i < mUrlList.size(); i++) {
            mViewList.add(mUrlList.get(i).endsWith(".mp4") ? getVideoView(i) : getPictureView(i));
        }
        mZoomViewPager.setAdapter(new VpAdapter(mViewList));
        if (mUrlList.isEmpty()) {
            return;
        }
        mPosition = Math.max(0, Math.min(mPosition, mUrlList.size() - 1));
        mZoomViewPager.setCurrentItem(mPosition);
        mPageTV.setText((mPosition + 1) + " / " + mUrlList.size());
    }

    private View getPictureView(int position) {
        ImageView pictureIV = new ImageView(mContext);
        pictureIV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pictureIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(pictureIV);
        Glide.with(this).load(mUrlList.get(position)).into(pictureIV);
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                onBackPressed();
            }
        });
        return pictureIV;
    }

    /**
     * 视频页：点击播放 / 暂停。进入时停在的那一页若是视频，从商品详情交来的进度接着播。
     */
    private View getVideoView(int position) {
        FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final AdvanceTextureView textureView = new AdvanceTextureView(mContext);
        final int videoPosition = position;
        layout.addView(textureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        final ImageView switchIV = new ImageView(mContext);
        switchIV.setImageResource(R.drawable.ic_player_pause);
        layout.addView(switchIV, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (mVodPlayer == null || position == mPosition) {
            bindPlayer(position, textureView);
            if (position == mPosition) {
                mVodPlayer.seekTo(getIntent().getLongExtra(EXTRA_PROGRESS, 0));
                if (getIntent().getBooleanExtra(EXTRA_IS_PLAYING, false)) {
                    mVodPlayer.start();
                    switchIV.setImageResource(R.drawable.ic_player_ing);
                }
            }
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPosition != videoPosition) {
                    bindPlayer(videoPosition, textureView);
                }
                if (mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                    switchIV.setImageResource(R.drawable.ic_player_pause);
                } else {
                    mVodPlayer.start();
                    switchIV.setImageResource(R.drawable.ic_player_ing);
                }
            }
        });
        return layout;
    }

    private void bindPlayer(int position, AdvanceTextureView textureView) {
        if (mVodPlayer != null) {
            mVodPlayer.stop();
        }
        mVideoPosition = position;
        mVodPlayer = PlayerManager.buildVodPlayer(mContext, mUrlList.get(position), new VideoOptions());
        mVodPlayer.setupRenderView(textureView, VideoScaleMode.FIT);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(EXTRA_POSITION, mPosition);
        boolean onVideo = mVodPlayer != null && mPosition == mVideoPosition;
        data.putExtra(EXTRA_PROGRESS, onVideo ? mVodPlayer.getCurrentPosition() : 0L);
        data.putExtra(EXTRA_IS_PLAYING, onVideo && mVodPlayer.isPlaying() ? 1 : 0);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mVodPlayer != null) {
            mVodPlayer.stop();
        }
        super.onDestroy();
    }
}
