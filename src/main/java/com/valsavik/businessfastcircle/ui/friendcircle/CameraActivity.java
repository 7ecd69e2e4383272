/*
 * Full-screen, portrait-locked camera screen that lets the caller take a photo or record a video
 * and hands the outcome back as the activity result. A caller starts it with one of the open
 * methods, which put the mode and the duration into the intent. initData reads them, and
 * setJCameraView wires the camera view's listeners, each of which sets a result code and extras
 * and then finishes. The lifecycle methods forward resume and pause to the camera view.
 */
package com.valsavik.businessfastcircle.ui.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.cjt2325.cameralibrary.util.LogUtil;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.global.Constant;
import com.valsavik.businessfastcircle.util.ToastUtil;

public class CameraActivity extends BaseActivity {

    // 打开的模式
    public static final String EXTRA_MODE = "mode";
    // 录制的时长
    private static final String EXTRA_TIME_TYPE = "time_type";
    // 返回的图片结果码
    public static final int RESULT_CODE_PICTURE = 1001;
    // 返回的视频结果码
    public static final int RESULT_CODE_VIDEO = 1002;
    /**
     * Duration values for the timeType argument of open; initData falls back to
     * SHOT_DURATION_TIME_10 when the extra is absent and passes the value unchanged to
     * setDuration.
     */
    public static final int SHOT_DURATION_TIME_10 = 10000;
    public static final int SHOT_DURATION_TIME_15 = 15000;
    private static final String TAG = "CameraActivity";
    private JCameraView mJCameraView;
    private int mMode;
    private int mTimeType;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        // 隐藏顶部状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 锁定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void initView() {
        mJCameraView = (JCameraView) byId(R.id.jcameraview_activity_camera);
    }

    @Override
    public void initData() {
        // 默认模式：拍照和录像都可以
        mMode = getIntent().getIntExtra(EXTRA_MODE, JCameraView.BUTTON_STATE_BOTH);
        mTimeType = getIntent().getIntExtra(EXTRA_TIME_TYPE, SHOT_DURATION_TIME_10);
        // Relies on initView having already assigned mJCameraView, so initView must run before
        // initData.
        mJCameraView.setDuration(mTimeType);

        // setJCameraView reads mMode, so it must run after the extras are read.
        setJCameraView();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Configures the camera view and installs the listeners that end the activity; each success
     * path saves a bitmap under the BusinessFastCircle folder with FileUtil.saveBitmap and returns
     * the saved path to the caller.
     */
    private void setJCameraView() {
        mJCameraView.setSaveVideoPath(Constant.VIDEO_PATH);
        mJCameraView.setFeatures(mMode);
        mJCameraView.setMediaQuality(1600000);
        mJCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                // 打开 Camera 失败
                LogUtil.e(TAG, "camera error");
                // Ends with RESULT_CANCELED and no "picture_path" extra.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }

            @Override
            public void AudioPermissionError() {
                // 录音权限被禁止
                ToastUtil.showShort(mActivity, "给点录音权限可以?");
            }
        });
        //JCameraView监听
        mJCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                LogUtil.e(TAG, "bitmap = " + bitmap.getWidth());
                // The returned path goes back as the picture_path extra together with
                // RESULT_CODE_PICTURE, for the caller to read in onActivityResult.
                String picturePath = FileUtil.saveBitmap("BusinessFastCircle", bitmap);

                Intent intent = new Intent();
                intent.putExtra("picture_path", picturePath);
                setResult(RESULT_CODE_PICTURE, intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap bitmap) {
                // Here the bitmap is the video's cover frame: its saved path goes into
                // video_cover_path, while url, the recorded file, goes into video_path.
                String path = FileUtil.saveBitmap("BusinessFastCircle", bitmap);
                LogUtil.e(TAG, "url = " + url + ", Bitmap = " + path);

                Intent intent = new Intent();
                intent.putExtra("video_cover_path", path);
                intent.putExtra("video_path", url);
                setResult(RESULT_CODE_VIDEO, intent);
                finish();
            }
        });

        // 设置左边按钮点击事件
        mJCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Finishes without calling setResult, so the caller receives Android's default
                // RESULT_CANCELED with no data.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the immersive flags are set again whenever the activity returns
        // to the foreground; IMMERSIVE_STICKY needs API 19, so older devices only hide the status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//>4.4全屏代码
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera view's resume and pause follow the activity's own, each after the super call.
        mJCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mJCameraView.onPause();
    }

    /**
     * 打开相机页面的方法,用于使用者集成从Activity打开页面的方式
     *
     * @param activity
     * @param mode
     * @param timeType
     * @param REQUEST_CODE
     */
    public static final void open(Activity activity, int mode, int timeType, int REQUEST_CODE) {
        // The result arrives in the calling activity's onActivityResult with REQUEST_CODE and one
        // of the result codes declared above.
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_TIME_TYPE, timeType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final void open(Fragment fragment, int mode, int timeType, int REQUEST_CODE) {
        Intent intent = new Intent(fragment.getActivity(), CameraActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_TIME_TYPE, timeType);
        // Starting through the fragment routes the result to the fragment's onActivityResult
        // rather than to the host activity's.
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

}
