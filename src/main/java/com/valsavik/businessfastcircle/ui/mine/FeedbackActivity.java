/*
 * Runs the feedback screen, where the user writes feedback text, picks a feedback type with radio
 * buttons, may add an email or phone contact, and attaches up to four pictures from a grid. The
 * picture list always ends with one empty placeholder entry, which the grid shows as the add tile.
 * The gallery picker's results come back through onActivityResult and are inserted before that
 * placeholder. On submit the input is checked, then a worker thread turns each picture into a
 * comma-joined Base64 string. Back on the UI thread the fields are sent as an encrypted Retrofit
 * request, and the screen closes when the server reports code 0.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ZoomActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function:意见反馈
 */

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = "FeedbackHelpActivity";

    private static final int PERMISSION_REQUEST_CODE_PICTURE_SELECT = 1001;

    /**
     * 头部
     */
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    /**
     * 内容
     */
    private EditText mContentET;
    private TextView mPicNumTV;
    private RecyclerView mPictureRV;
    /**
     * email、phone
     */
    private EditText mEmailPhoneET;
    /**
     * 提交
     */
    private TextView mSubmitTV;
    /**
     * 类型
     */
    private RadioGroup mTypeRG;

    /**
     * 适配器
     */
    private RecyclerCommonAdapter<String> mPictureAdapter;

    /**
     * 图片
     */
    private int mPictureWidth;
    private int mPictureHeight;
    /**
     * Paths of the attached pictures followed by one "" placeholder that must stay last; the
     * number of real pictures is size() - 1. The adapter is built over this same list instance, so
     * changes made here show up after a refresh.
     */
    private List<String> mPictureList = new ArrayList<>();
    /**
     * Comma-joined Base64 of every attached picture; submitData clears it before each submit, so a
     * retry does not append to an earlier result.
     */
    private String mPictureBase64 = "";
    private static final int REQUEST_CODE_PICTURE_ALBUM = 100;
    /**
     * Cap on real pictures, not counting the placeholder tile.
     */
    private static final int MAX_PICTURE_NUM = 4;
    private static final int COLUMN_PICTURE_NUM = 4;

    /**
     * 数据
     */
    private String mType;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.feedback));
        mContentET = byId(R.id.et_activity_feedback_help_content);
        mPictureRV = byId(R.id.rv_activity_feedback_help_picture);
        mEmailPhoneET = byId(R.id.et_activity_feedback_help_email_phone);
        mSubmitTV = byId(R.id.tv_activity_feedback_help_submit);
        mPicNumTV = byId(R.id.tv_activity_feedback_pic_num);
        mTypeRG = byId(R.id.rg_activity_feedback_help_type);

    }

    @Override
    public void initData() {
        mType = getString(R.string.feedback_type_one);
        // Fits four square tiles across the screen after removing three 10dp gaps between columns
        // and two 10dp outer margins. For example, on a 1080px-wide screen where 10dp is 30px:
        // (1080 - 90 - 60) / 4 = 232 after truncation.
        mPictureWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10) * (COLUMN_PICTURE_NUM - 1) - DisplayUtil.dpToPx(mActivity, 10) * 2) / COLUMN_PICTURE_NUM);
        mPictureHeight = mPictureWidth;
        // Adds the placeholder before the first bind, so the grid starts with only the add tile
        // and the list is never empty.
        mPictureList.add("");
        showPictureRecycleView();
        mPicNumTV.setText(getString(R.string.photo_num, 0));
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSubmitTV.setOnClickListener(this);
        mTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_activity_feedback_help_type_one:
                        mType = getString(R.string.feedback_type_one);
                        break;
                    case R.id.rb_activity_feedback_help_type_two:
                        mType = getString(R.string.feedback_type_two);
                        break;
                    case R.id.rb_activity_feedback_help_type_three:
                        mType = getString(R.string.feedback_type_three);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activity_feedback_help_submit:
                //提交
                if (TextUtils.isEmpty(mContentET.getText().toString().trim())) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_feedback));
                } else {
                    String emailPhone = mEmailPhoneET.getText().toString().trim();
                    if (!TextUtils.isEmpty(emailPhone)) {
                        if (!(CommonUtil.isPhone(emailPhone) || CommonUtil.isEmail(emailPhone))) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_input_correct_email_phone));
                        } else {
                            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                            submitData();
                        }
                    } else {
                        CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                        submitData();
                    }
                }
                break;
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
        }
    }

    /**
     * 展示图片
     */
    private void showPictureRecycleView() {
        if (null == mPictureAdapter) {
            mPictureAdapter = new RecyclerCommonAdapter<String>(mActivity, R.layout.item_publish_picture, mPictureList) {
                @Override
                protected void convert(ViewHolder holder, String item, int position) {
                    ImageView pictureIV = holder.getView(R.id.iv_publish_picture_image);
                    ImageView deleteIV = holder.getView(R.id.iv_publish_picture_delete);
                    deleteIV.setVisibility(View.GONE);
                    FrameLayout pictureFL = holder.getView(R.id.fl_item_publish_picture);
                    //设置间距
                    FrameLayout.LayoutParams pictureCircleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Gives every tile a 10dp top margin and a 10dp right margin, except tiles in
                    // the last column. For example, position 3 gives (3 + 1) % 4 == 0, so that
                    // tile has no right margin.
                    if ((position + 1) % COLUMN_PICTURE_NUM != 0) {
                        pictureCircleParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                    } else {
                        pictureCircleParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 10), 0, 0);
                    }
                    pictureFL.setLayoutParams(pictureCircleParams);
                    //根据屏幕大小修改ImageView大小
                    FrameLayout.LayoutParams pictureParams = (FrameLayout.LayoutParams) pictureIV.getLayoutParams();
                    pictureParams.width = mPictureWidth;
                    pictureParams.height = mPictureHeight;
                    pictureIV.setLayoutParams(pictureParams);

                    //设置图片
                    if (position == mPictureList.size() - 1) {
                        Glide.with((Activity) mActivity).load(R.drawable.icon_add_pic).into(pictureIV);
                        deleteIV.setVisibility(View.GONE);
                        pictureIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Free slots are MAX_PICTURE_NUM minus the real picture count.
                                // With two pictures, size is 3, so 4 - 3 + 1 = 2 more may be
                                // picked. With four pictures the result is 0 and a toast is shown
                                // instead, while the add tile stays visible.
                                if (MAX_PICTURE_NUM - mPictureList.size() + 1 > 0) {
                                    // Opens the library gallery for images only; the picked items
                                    // are delivered to onActivityResult under
                                    // PictureConfig.CHOOSE_REQUEST.
                                    PictureSelector.create(mActivity)
                                            .openGallery(PictureMimeType.ofImage())
                                            .maxSelectNum(MAX_PICTURE_NUM - mPictureList.size() + 1)
                                            .minSelectNum(1)
                                            .imageSpanCount(4)
                                            .selectionMode(2)
                                            .previewImage(true)
                                            .previewVideo(true)
                                            .enablePreviewAudio(false)
                                            .isCamera(true)
                                            .isZoomAnim(true)
                                            .sizeMultiplier(0.5f)
                                            .enableCrop(false)
                                            .compress(false)
                                            .hideBottomControls(true)
                                            .isGif(true)
                                            .freeStyleCropEnabled(true)
                                            .circleDimmedLayer(false)
                                            .showCropFrame(true)
                                            .showCropGrid(false)
                                            .previewEggs(true)
                                            .minimumCompressSize(100)
                                            .synOrAsy(true)
                                            .rotateEnabled(true)
                                            .scaleEnabled(true)
                                            .recordVideoSecond(10)
                                            .isDragFrame(true)
                                            .forResult(PictureConfig.CHOOSE_REQUEST);
                                } else {
                                    ToastUtil.showShort(mActivity, getString(R.string.prompt_max_upload_picture_num, MAX_PICTURE_NUM));
                                }
                            }
                        });
                    } else {
                        // A real picture loads from its path and shows the delete icon, which is
                        // hidden on the placeholder.
                        Glide.with((Activity) mActivity).load(item).into(pictureIV);
                        deleteIV.setVisibility(View.VISIBLE);
                        pictureIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击图片放大缩小
                                ArrayList<String> pictureList = new ArrayList<>();
                                // Copies every entry except the placeholder, so the zoom view gets
                                // only real pictures. The position still matches because the
                                // pictures come before the placeholder.
                                for (int i = 0; i < mPictureList.size() - 1; i++) {
                                    pictureList.add(mPictureList.get(i));
                                }
                                ZoomActivity.open(mActivity, pictureList, position);
                            }
                        });
                    }
                    //删除
                    deleteIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the position captured when this row was bound. The refresh
                            // below rebinds every row, so later clicks use the new indices.
                            mPictureList.remove(position);
                            showPictureRecycleView();
                        }
                    });
                }
            };
            mPictureRV.setLayoutManager(new GridLayoutManager(mActivity, COLUMN_PICTURE_NUM));
            mPictureRV.setAdapter(mPictureAdapter);
        } else {
            mPictureAdapter.notifyDataSetChanged();
        }
        mPicNumTV.setText(getString(R.string.photo_num, mPictureList.size() - 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery picker's request is handled; each picked item's original path is used,
        // not the compressed or cropped path.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectPictureList = PictureSelector.obtainMultipleResult(data);
            List<String> pictureList = new ArrayList<>();
            for (LocalMedia lm : selectPictureList) {
                LogUtil.e(TAG, "压缩---->" + lm.getCompressPath());
                LogUtil.e(TAG, "原图---->" + lm.getPath());
                LogUtil.e(TAG, "裁剪---->" + lm.getCutPath());
                pictureList.add(lm.getPath());
            }
            for (int i = 0; i < pictureList.size(); i++) {
                // Inserts each path just before the placeholder, keeping it last and keeping the
                // picking order. For example, [a, ""] with b picked becomes [a, b, ""].
                mPictureList.add(mPictureList.size() - 1, pictureList.get(i));
            }
            showPictureRecycleView();
        }
    }

    /**
     * Called from the worker thread in submitData, so it posts to the UI thread to close the
     * progress dialog and show the error toast.
     */
    private void showPictureLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialogUtil.hideProgress();
                ToastUtil.showShort(mActivity, getString(R.string.data_exception));
            }
        });
    }

    /**
     * 提交数据
     */
    private void submitData() {
        mPictureBase64 = "";
        // A worker thread is used because each picture is fetched with Glide's blocking
        // submit().get(). The request itself is built back on the UI thread once all pictures are
        // encoded.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The loop stops before the placeholder, so only real pictures are encoded. With
                // no pictures it does nothing and base64Str goes out empty.
                for (int i = 0; i < mPictureList.size() - 1; i++) {
                    try {
                        // Index size() - 2 is the last real picture, so it gets no trailing comma.
                        // With three pictures (size 4), indices 0 and 1 get a comma and index 2
                        // does not, giving "A,B,C".
                        if (i == mPictureList.size() - 1 - 1) {
                            mPictureBase64 += ImageUtil.bitmapToBase64String(ImageUtil.compressBitmap(Glide.with((Activity) mActivity).asBitmap().load(mPictureList.get(i)).submit().get(), 150));
                        } else {
                            mPictureBase64 += ImageUtil.bitmapToBase64String(ImageUtil.compressBitmap(Glide.with((Activity) mActivity).asBitmap().load(mPictureList.get(i)).submit().get(), 150)) + ",";
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        showPictureLoadError();
                        return;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        showPictureLoadError();
                        return;
                    }
                }

                // Switches to the UI thread because the EditText fields are read here and the
                // callbacks below update the UI.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        // The user id and login token come from the shared
                        // AccountManager.sUserBean.
                        params.put("userId", AccountManager.sUserBean.getId());
                        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
                        params.put("content", mContentET.getText().toString().trim());
                        params.put("style", mType);
                        // The contact is sent only when filled in; onClick has already checked its
                        // format.
                        if (!TextUtils.isEmpty(mEmailPhoneET.getText().toString().trim())) {
                            params.put("contactWay", mEmailPhoneET.getText().toString().trim());
                        }
                        //日志中不输出登录令牌
                        Map<String, String> logParams = new HashMap<>(params);
                        logParams.remove("loginToken");
                        LogUtil.e(TAG, logParams.toString());
                        // Added after the log copy is made, so the encoded pictures stay out of
                        // the log line as well.
                        params.put("base64Str", mPictureBase64);
                        // The params go through RequestManager.encryptParams before the
                        // saveFeedback call, and enqueue runs the request asynchronously.
                        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).saveFeedback(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
                            @Override
                            public void onSuccess(String successMsg) {
                                // Both "info" and "code" must be present in the reply, or the
                                // JSONException path shows a data error. Code 0 closes the screen;
                                // any other code shows the server's info text.
                                CustomDialogUtil.hideProgress();
                                LogUtil.e(TAG, successMsg);
                                try {
                                    JSONObject data = new JSONObject(successMsg);
                                    String info = data.getString("info");
                                    int code = data.getInt("code");
                                    if (code == 0) {
                                        ToastUtil.showShort(mActivity, getString(R.string.prompt_submit_success));
                                        finish();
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
                            public void onError(Throwable throwable) {
                                // A failed request is reported as "not connected" when NetworkUtil
                                // finds no connection, and as a server error otherwise.
                                CustomDialogUtil.hideProgress();
                                LogUtil.e(TAG, throwable.getMessage());
                                if (!NetworkUtil.isConnected()) {
                                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                                } else {
                                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                                }
                            }
                        });
                    }
                });

            }
        };
        thread.start();
    }
}
