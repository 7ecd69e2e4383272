/*
 * Shows a full-screen, swipeable preview of an electronic album's pictures and can play a
 * background music track for it. The caller starts it through open() with a picture list, a
 * starting index and an optional music id; initView, initData and initEvent then bind the views,
 * build one tagged page per picture and wire the controls. The page field, the previous/next
 * buttons and swiping all drive the same pager, and onPageSelected keeps mCurrentItem, the page
 * field and the title in step. When a music id is given, a network request resolves its play URL
 * and playback starts on its own.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.EAlbumPictureBean;
import com.valsavik.businessfastcircle.bean.PictureTagBean;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ImageTagLayout;
import com.valsavik.businessfastcircle.widget.ZoomViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:    电子相册预览页
 */
public class EAlbumPreviewActivity extends BaseActivity {

    private static final String TAG = "EAlbumPreviewActivity";
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mPlayMusicIV;
    private ZoomViewPager mPreviewVP;
    private ImageView mLocationIV;
    private ImageView mPreviousIV;
    private ImageView mNextIV;
    private EditText mPageET;
    private ImageView mShareIV;
    private VpAdapter mVpAdapter;
    /**
     * Created lazily by playMusic and released and cleared in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Filled from the play-info response in getMusicUrl; playMusic uses it as the data source.
     */
    private String mMusicUrl = "";
    public static final int STATUS_PLAY = 0;
    public static final int STATUS_STOP = 1;
    /**
     * Decides what the music button does next: STATUS_STOP starts playback, STATUS_PLAY stops it.
     */
    private int mPlayStatus = STATUS_STOP;
    /**
     * Holds one page per picture, in list order, so a pager index equals the matching index in
     * mEAlbumPictureList.
     */
    private List<View> mViewList = new ArrayList<>();
    private List<EAlbumPictureBean> mEAlbumPictureList = new ArrayList<>();
    /**
     * Zero-based index of the shown picture; the page field shows it plus one.
     */
    private int mCurrentItem = 0;
    private String mMusicId = "";
    /**
     * Set in onDestroy so that a play-info response arriving later does not start playback.
     */
    private boolean mDestroyed = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activtiy_ealbum_preview;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.e_album));
        mPlayMusicIV = (ImageView) byId(R.id.iv_ealbum_preview_play_music);
        mPreviewVP = (ZoomViewPager) byId(R.id.zvp_ealbum_preview);
        mLocationIV = (ImageView) byId(R.id.iv_layout_picture_operate_location);
        mPreviousIV = (ImageView) byId(R.id.iv_layout_picture_operate_previous);
        mNextIV = (ImageView) byId(R.id.iv_layout_picture_operate_next);
        mPageET = (EditText) byId(R.id.et_layout_picture_operate_page);
        mShareIV = (ImageView) byId(R.id.iv_layout_picture_operate_share);
        mShareIV.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The list and position come from the extras written by open(); the list must be non-empty
        // and the position within range, or the get calls below throw.
        mEAlbumPictureList = getIntent().getParcelableArrayListExtra("ealbum_picture_list");
        mCurrentItem = getIntent().getIntExtra("position", 0);
        mMusicId = getIntent().getStringExtra("music_id");

        // Shown one-based: position 0 displays "1".
        mPageET.setText((mCurrentItem + 1) + "");
        mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
        showPictureData();
        // A null or empty music id skips the request and hides the music button.
        if (!TextUtils.isEmpty(mMusicId)) {
            getMusicUrl(mMusicId);
        } else {
            mPlayMusicIV.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mPlayMusicIV.setOnClickListener(this);
        mLocationIV.setOnClickListener(this);
        mLocationIV.setOnClickListener(this);
        mPreviousIV.setOnClickListener(this);
        mNextIV.setOnClickListener(this);
        mShareIV.setOnClickListener(this);
        // Turns the one-based number typed by the user into a zero-based pager index.
        mPageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so the user can clear the field before typing a new
                // number.
                if (!TextUtils.isEmpty(s.toString())) {
                    int selectPosition;
                    try {
                        // Text that does not parse as an int leaves the current page unchanged.
                        selectPosition = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // With 5 pictures, typing "3" selects index 2, and typing "0" selects index 0.
                    if (selectPosition > mEAlbumPictureList.size()) {
                        mPreviewVP.setCurrentItem(mEAlbumPictureList.size());
                    } else if (selectPosition < 1) {
                        mPreviewVP.setCurrentItem(0);
                    } else {
                        mPreviewVP.setCurrentItem(selectPosition - 1);
                    }
                }
            }
        });
        mPreviewVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls alike; its setText call re-enters
                // the text watcher with the page just selected.
                mCurrentItem = position;
                mPageET.setText((mCurrentItem + 1) + "");
                mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.iv_ealbum_preview_play_music:
                // The icon is set before the state changes, and the state is then flipped inside
                // playMusic or stopMusic.
                switch (mPlayStatus) {
                    case STATUS_PLAY:
                        mPlayMusicIV.setImageResource(R.drawable.stop_music);
                        stopMusic();
                        break;
                    case STATUS_STOP:
                        mPlayMusicIV.setImageResource(R.drawable.play_music);
                        playMusic();
                        break;
                }
                break;
            case R.id.iv_layout_picture_operate_location:
                // Hands the picture being shown back to the caller as the result, under the
                // request code given to open(), and closes the preview.
                Intent data = new Intent();
                data.putExtra("ealbum_picture", mEAlbumPictureList.get(mCurrentItem));
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case R.id.iv_layout_picture_operate_previous:
                // The pager is only moved while a neighbour exists; at either end a toast is shown
                // instead.
                if (mCurrentItem > 0) {
                    mPreviewVP.setCurrentItem(mCurrentItem - 1);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_first_page));
                }
                break;
            case R.id.iv_layout_picture_operate_next:
                if (mCurrentItem < mEAlbumPictureList.size() - 1) {
                    mPreviewVP.setCurrentItem(mCurrentItem + 1);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_last_page));
                }
                break;
        }
    }

    /**
     * Builds one ImageTagLayout per picture. The bitmap is also loaded through Glide so that its
     * pixel size can turn the tag coordinates into fractions of the image, and the tags are
     * attached only once the layout reports that it is ready.
     */
    private void showPictureData() {
        for (int i = 0; i < mEAlbumPictureList.size(); i++) {
            EAlbumPictureBean eAlbumPictureBean = mEAlbumPictureList.get(i);
            ImageTagLayout imageTagLayout = new ImageTagLayout(mActivity);
            Glide.with(mActivity).asBitmap().load(eAlbumPictureBean.getPictureUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    Transition<? super Bitmap> transition) {
                            LogUtil.e(TAG, "onResourceReady: " + resource.getWidth() + "," +
                                    resource.getHeight());
                            // getPictureTagList must not be null; an empty list adds no tags and
                            // no ready listener.
                            if (eAlbumPictureBean.getPictureTagList().size() > 0) {
                                List<PictureTagBean> pictureTagList = eAlbumPictureBean.getPictureTagList();
                                final List<ImageTagLayout.TagBean> tagList = new ArrayList<>();
                                for (PictureTagBean pictureTagBean : pictureTagList) {
                                    // A tag at x 300 on a bitmap 600 pixels wide gives percentX
                                    // 0.5.
                                    float percentX = pictureTagBean.getX() / resource.getWidth();
                                    float percentY = pictureTagBean.getY() / resource.getHeight();
                                    ImageTagLayout.TagBean tagBean = new ImageTagLayout.TagBean
                                            (0, percentX, percentY, pictureTagBean);
                                    tagList.add(tagBean);
                                }
                                imageTagLayout.setOnLayoutReadyListener(new ImageTagLayout
                                        .OnLayoutReadyListener() {
                                    @Override
                                    public void onLayoutReady() {
                                        imageTagLayout.addTags(tagList);
                                    }
                                });
                            }
                        }
                    });
            // Pages are appended before their bitmaps load, so their order follows the list and
            // not the order in which loads finish.
            mViewList.add(imageTagLayout);
            imageTagLayout.setImage(eAlbumPictureBean.getPictureUrl());
            imageTagLayout.setOnTagClickListener(new ImageTagLayout.OnTagClickListener() {
                @Override
                public void onTagClick(View tagView, ImageTagLayout.TagBean tagBean) {
                    // The object is the PictureTagBean stored as the fourth constructor argument
                    // of TagBean above.
                    PictureTagBean pictureTagBean = (PictureTagBean) tagBean.object;
                    ProductDetailActivity1.open(mActivity, pictureTagBean.getObjectId());
                }
            });
        }
        // The adapter is set only after every page exists, and the jump to the starting position
        // comes after the adapter is set.
        mVpAdapter = new VpAdapter(mViewList);
        mPreviewVP.setAdapter(mVpAdapter);
        mPreviewVP.setCurrentItem(mCurrentItem);
    }

    /**
     * Sets the state at once, but sound starts only later, when asynchronous preparation finishes
     * in onPrepared. The player and its listeners are created once and reused on later calls.
     */
    private void playMusic() {
        mPlayStatus = STATUS_PLAY;
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        LogUtil.e(TAG, "onPrepared");
                        mMediaPlayer.start();
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        LogUtil.e(TAG, "onError：" + what);
                        // Returning false tells MediaPlayer that the error was not handled here.
                        return false;
                    }
                });
            }
            // Looping keeps the track repeating for as long as the preview stays open.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(mMusicUrl);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * reset returns the player to its idle state, which lets the next playMusic call set a data
     * source and prepare again.
     */
    private void stopMusic() {
        mPlayStatus = STATUS_STOP;
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    /**
     * Asks for the play URL with type "2" and the music id. The parameters go through
     * RequestManager.encryptParams before the call is queued.
     */
    private void getMusicUrl(String musicId) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        map.put("videoId", mMusicId);
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getPlayInfo(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    // A code of 0 means success; any other code shows the server's info text as a
                    // toast.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        mMusicUrl = jsonObject1.getString("playUrl");
                        // The button is shown and playback starts, unless the activity was
                        // destroyed while the request was in flight.
                        mPlayMusicIV.setVisibility(View.VISIBLE);
                        if (!mDestroyed) {
                            playMusic();
                        }
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                // Tells a lost connection apart from other failures, so the toast says which one
                // happened.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * The player is released and nulled here, and mDestroyed stops any late response from creating
     * a new one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Starts the preview for a result. The list must really be an ArrayList because of the cast
     * below, and position is the zero-based index to open on.
     */
    public static void open(Activity activity, List<EAlbumPictureBean> eAlbumPictureList,
                            int position, int requestCode, String musicId) {
        Intent intent = new Intent(activity, EAlbumPreviewActivity.class);
        intent.putParcelableArrayListExtra("ealbum_picture_list", (ArrayList<EAlbumPictureBean>) eAlbumPictureList);
        intent.putExtra("position", position);
        intent.putExtra("music_id", musicId);
        activity.startActivityForResult(intent, requestCode);
    }
}
