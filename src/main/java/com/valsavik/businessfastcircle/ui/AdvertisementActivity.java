/*
 * Shows a splash advertisement for three seconds, then opens MainActivity. initData starts the
 * advert request and a three-second countdown side by side, and initEvent lets a tap on the image
 * or skip label end the wait early. Whichever comes first, the countdown finishing or a tap,
 * starts MainActivity and finishes this screen; onDestroy cancels the timer so it cannot fire
 * later. The request callback parses the JSON reply into fields and an AdvertisementBean and loads
 * the picture with Glide, showing a toast on a nonzero code, a parse failure or a request error.
 */
package com.valsavik.businessfastcircle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.AdvertisementBean;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementActivity extends BaseActivity {

    private static final String TAG = "AdvertisementActivity";
    private ImageView mAdvertisementIV;
    private TextView mSkipTV;
    private AdvertisementBean mAdvertisementBean;
    private CountDownTimer mTimer;
    /**
     * Stays -1 until a successful reply assigns the server's type.
     */
    private int mAdvertType = -1;
    private int mAdvertId;
    private String mAdvertBg, mAdvertUrl, mAdvertShopId;
    private boolean mIsAdvertShow;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_advertiement;
    }

    @Override
    public void initView() {
        mAdvertisementIV = (ImageView) byId(R.id.iv_activity_advertisement);
        mSkipTV = (TextView) byId(R.id.tv_activity_advertisement_skip);
        // Starts at 3 to match the 3000 ms countdown before its first tick arrives.
        mSkipTV.setText(getString(R.string.format_skip, 3));
    }

    @Override
    public void initData() {
        // The timer below does not wait for this reply, so the screen may close before the reply
        // comes back.
        getAdvertisementNotice();
        mTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 1 rounds the remaining seconds up: 2999 ms gives 2 + 1 = 3, 1500 gives 2,
                // 400 gives 1. The label therefore counts 3, 2, 1 and not 2, 1, 0.
                mSkipTV.setText(getString(R.string.format_skip, millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                mTimer.cancel();
                startActivity(new Intent(mActivity, MainActivity.class));
                finish();
            }
        }.start();
    }

    @Override
    public void initEvent() {
        mAdvertisementIV.setOnClickListener(this);
        mSkipTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_activity_advertisement:
            case R.id.tv_activity_advertisement_skip:
                // Cancelling first stops onFinish from starting MainActivity a second time after
                // this tap.
                mTimer.cancel();
                startActivity(new Intent(mActivity, MainActivity.class));
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // mTimer is only assigned in initData, so it is null if the activity is destroyed before
        // that runs.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void getAdvertisementNotice() {
        Map<String, String> params = new HashMap<>();
        params.put("style", "2");
        // The params map goes through RequestManager.encryptParams before it is handed to
        // getAppAdver.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAppAdver(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        // The reply can arrive after the timer or a tap has finished the activity.
                        // Returning here skips the parsing and the image load into a view that is
                        // going away.
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // info is read before code so it is available for the toast when code
                            // is nonzero. A missing key throws JSONException, which the catch
                            // below handles.
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                                jsonObject = dataJSONObject.getJSONObject("appAdver");
                                mAdvertisementBean = new AdvertisementBean();
                                mAdvertId = jsonObject.getInt("id");
                                mAdvertBg = jsonObject.getString("pic");
                                mAdvertUrl = jsonObject.getString("url");
                                mAdvertType = jsonObject.getInt("type");
                                mAdvertShopId = jsonObject.getString("shopId");
                                // An empty pic becomes "", so the contains check below gets a
                                // value and the host prefix still applies.
                                mAdvertBg = TextUtils.isEmpty(mAdvertBg) ? "" : mAdvertBg;
                                mAdvertisementBean.setAdvertId(mAdvertId);
                                mAdvertisementBean.setAdvertBg(mAdvertBg);
                                mAdvertisementBean.setAdvertType(mAdvertType);
                                // The bean receives the path before the host prefix is added; only
                                // mAdvertBg itself gets the full address.
                                mAdvertisementBean.setAdvertShopId(mAdvertShopId);
                                // relative image paths are resolved against the server host
                                if (!mAdvertBg.contains("http")) {
                                    mAdvertBg = "https://www.app-server.example/" + mAdvertBg;
                                }
                                mAdvertisementBean.setAdvertUrl(mAdvertUrl);
                                // If the load fails, for example when pic was empty and only the
                                // bare host is requested, the error drawable is shown instead.
                                Glide.with((Activity) mActivity)
                                        .load(mAdvertBg)
                                        .error(R.drawable.bg_default_error_big)
                                        .into(mAdvertisementIV);
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            // Any missing key or wrong type lands here, and fields assigned before
                            // the failing key keep their new values.
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // The check separates a lost connection from a server failure for the
                        // toast. The countdown keeps running either way, so MainActivity still
                        // opens.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }
}
