/*
 * Lets the user create a new note, or edit the one passed in the intent, with a title, content, an
 * optional reminder time and up to nine pictures. initData fills the fields from the passed
 * NoteBean and builds a three-column picture grid backed by mPictureList, whose final entry is
 * always an empty placeholder drawn as the "add picture" cell. The placeholder opens a gallery
 * picker whose results onActivityResult inserts before the placeholder, while a real picture opens
 * a zoom view and its delete icon removes it. Confirm checks title and content, shows a progress
 * dialog, then addNote or editNote loads and Base64-encodes the pictures on a background thread
 * and sends the encrypted request from the UI thread. On success the screen posts EventBus events
 * and finishes.
 */
package com.valsavik.businessfastcircle.ui.mine.note;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.NoteBean;
import com.valsavik.businessfastcircle.event.FinishWatchNoteEvent;
import com.valsavik.businessfastcircle.event.UpdateNoteEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.KeyboardUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ZoomActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑or添加便签页面
 */
public class AddNoteActivity extends BaseActivity {

    /**
     * Log tag for the request parameters, the Base64 picture string and the server responses
     * written below.
     */
    private static final String TAG = "AddNoteActivity";

    //最多可发布多少张图片
    private static final int MAX_PICTURE_NUM = 9;
    //每行显示发布的图片
    private static final int COLUMN_PICTURE_NUM = 3;

    /**
     * Shared top bar views: the back row closes the screen, and the operate text becomes the blue
     * confirm button that submits the note.
     */
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;

    /**
     * Reminder row; its text view holds either its default text or a time chosen in
     * showSelectTime, and that text decides whether remindTime is sent.
     */
    private LinearLayout mSetTipTimeLL;
    private TextView mSetTipTimeTV;

    /**
     * Title and content inputs, both required on submit after trimming.
     */
    private EditText mTitleET;
    private EditText mContentET;
    private RecyclerView mPictureRV;

    /**
     * Cell size in pixels, computed once in initData and applied to every picture cell in convert.
     */
    private int mPictureWidth;
    private int mPictureHeight;

    /**
     * Note being edited; null means this screen adds a new note, which selects addNote instead of
     * editNote on confirm.
     */
    private NoteBean mNoteBean;

    /**
     * Paths or URLs of the chosen pictures followed by one empty placeholder entry, so real
     * pictures sit at indices 0 to size - 2. It is read by the upload threads and changed on the
     * UI thread by picks and deletes.
     */
    private List<String> mPictureList = new ArrayList<>();
    /**
     * Comma-joined Base64 of all pictures, rebuilt by the upload thread and then read on the UI
     * thread when the request map is filled.
     */
    private String mPictureBase64 = "";

    /**
     * Created on the first call to showPictureRecycleView and reused after that.
     */
    private RecyclerCommonAdapter<String> mPictureAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_note;
    }

    /**
     * Binds the views that initData and the click handlers later write to, and turns the top bar
     * into a titled screen with a visible confirm button.
     */
    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);

        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.notepad));

        mOperateTV = byId(R.id.tv_layout_top_bar_operate);
        mOperateTV.setText(getString(R.string.confirm));
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
        mOperateTV.setVisibility(View.VISIBLE);

        mSetTipTimeLL = byId(R.id.ll_activity_add_note_set_tip_time);
        mSetTipTimeTV = byId(R.id.tv_activity_add_note_set_tip_time);

        mTitleET = byId(R.id.et_activity_add_note_title);
        mContentET = byId(R.id.et_activity_add_note_content);
        mPictureRV = byId(R.id.rv_activity_add_note_pic);
    }

    @Override
    public void initData() {
        // Null when the screen was opened for a new note; see open.
        mNoteBean = getIntent().getParcelableExtra("noteBean");

        // Screen width minus four 10dp spacings, divided into three columns. For example, on a
        // 1080px screen where 10dp is 30px: (1080 - 120) / 3 = 320px per cell.
        mPictureWidth = (int) (
                (DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10) * 2 - DisplayUtil.dpToPx(mActivity,  10) * 2) / COLUMN_PICTURE_NUM);
        // Cells are square.
        mPictureHeight = mPictureWidth;

        if(mNoteBean != null) {
            // A reminder stored as the text "null" leaves the label at its default, so it is not
            // sent back as a reminder.
            if(!mNoteBean.getRemindTime().equals("null")) {
                mSetTipTimeTV.setText(mNoteBean.getRemindTime());
            }
            mTitleET.setText(mNoteBean.getTitle());
            mContentET.setText(mNoteBean.getContent());
            // Existing pictures are copied in order before the placeholder is appended below.
            for(int i = 0; i < mNoteBean.getNotePicList().size(); i ++) {
                mPictureList.add(mNoteBean.getNotePicList().get(i));
            }
        }

        //在集合的最后添加一个空字符串，该位置显示“添加照片”控件
        mPictureList.add("");
        // The list now always ends with the placeholder, which the adapter depends on.
        showPictureRecycleView();
    }

    /**
     * The activity itself handles all three clicks in onClick.
     */
    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mSetTipTimeLL.setOnClickListener(this);
    }

    /**
     * Routes back, confirm and reminder-row clicks by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_top_bar_operate:
                // Trimming means whitespace-only input counts as empty and is rejected below.
                String title = mTitleET.getText().toString().trim();
                String content = mContentET.getText().toString().trim();

                if(TextUtils.isEmpty(title)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_title));
                    return;
                }

                if(TextUtils.isEmpty(content)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_note_detail));
                    return;
                }


                // The progress dialog is hidden in the request callbacks, onSuccess and onError,
                // or when a picture fails to load.
                CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));

                if(mNoteBean != null) {
                    //如果是编辑笔记过来的，则用编辑笔记的接口，反之，则是添加笔记的接口
                    editNote(title, content);
                } else {
                    addNote(title, content);
                }
                break;
            case R.id.ll_activity_add_note_set_tip_time:
                // Hides the soft keyboard first so it does not cover the time picker.
                KeyboardUtil.hideSoftInput(mActivity);
                showSelectTime();
                break;
        }
    }

    /**
     * 显示时间选择器
     */
    private void showSelectTime() {
        // Builds a picker showing year through second; confirming writes the formatted time into
        // the reminder label, which the submit code later sends as remindTime.
        TimePickerView pv = new TimePickerBuilder(mActivity,
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        mSetTipTimeTV.setText(getTime(date));
                    }
                })
                .setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setOutSideCancelable(true)// 点击屏幕，点在控件外部范围时，是否取消显示
                .setSubmitColor(ContextCompat.getColor(mActivity, R.color.colorBlue2))
                .setCancelColor(ContextCompat.getColor(mActivity, R.color.colorFontGray2))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .build();
        // The picker opens at the current time.
        pv.setDate(Calendar.getInstance());
        pv.show();
    }

    /**
     * 格式化日期, 转换成字符串
     */
    private String getTime(Date date) {
        //可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Pattern gives zero-padded fields and a 24-hour clock, for example 14:05:09 rather than
        // 2:05:09.
        return format.format(date);
    }

    /**
     * Called from an upload thread, so it switches to the UI thread to hide the progress dialog
     * shown in onClick and show an error toast.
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
     * Runs the picture work on a new thread because each Glide submit().get() blocks until the
     * bitmap is loaded, which must not happen on the main thread; the request itself is sent
     * afterwards from the UI thread.
     */
    private void addNote(final String title, final String content) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                //每次提交都重新拼接图片数据
                mPictureBase64 = "";
                // Stops before the placeholder entry; with no pictures the loop is skipped and an
                // empty string is sent.
                for(int i = 0; i < mPictureList.size() - 1; i ++) {

                    try {
                        // The last real picture sits at index size - 2 and gets no trailing comma.
                        // With three pictures the list size is 4, so indices 0 and 1 get a comma
                        // and index 2 does not, giving "a,b,c".
                        if (i == mPictureList.size() - 1 - 1) {
                            // Loads the bitmap synchronously, compresses it with ImageUtil using
                            // 150 as its setting, and appends its Base64 text.
                            mPictureBase64 += ImageUtil.bitmapToBase64String(ImageUtil.compressBitmap(Glide.with(mActivity).asBitmap().load(mPictureList.get(i)).submit().get(), 150));
                        } else {
                            mPictureBase64 += ImageUtil.bitmapToBase64String(ImageUtil.compressBitmap(Glide.with(mActivity).asBitmap().load(mPictureList.get(i)).submit().get(), 150)) + ",";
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

                // Back on the UI thread the label text and Base64 string are read and the request
                // is built.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> commitNotepad = new HashMap<>();
                        // Requires a logged-in user in AccountManager.sUserBean for both the id
                        // and the token.
                        commitNotepad.put("userId", AccountManager.sUserBean.getId());
                        commitNotepad.put("title", title);

                        // remindTime is omitted while the label still shows the not_set text.
                        if(!mSetTipTimeTV.getText().toString().trim().equals(getString(R.string.not_set))) {
                            commitNotepad.put("remindTime", mSetTipTimeTV.getText().toString().trim());
                        }

                        commitNotepad.put("content", content);
                        // Logged before the token and pictures are added, so this log line holds
                        // neither.
                        LogUtil.e(TAG, commitNotepad.toString());
                        commitNotepad.put("loginToken", AccountManager.sUserBean.getLoginToken());

                        commitNotepad.put("base64Str", mPictureBase64);
                        LogUtil.e(TAG, mPictureBase64);

                        // The parameter map is encrypted by RequestManager before sending; enqueue
                        // returns at once and the callback handles the result.
                        RequestManager.mRetrofitManager
                                .createRequest(RetrofitRequestInterface.class)
                                .saveNotepad(RequestManager.encryptParams(commitNotepad))
                                .enqueue(new RetrofitCallBack() {
                                    @Override
                                    public void onSuccess(String data) {
                                        // The progress dialog is hidden first on every response,
                                        // whatever its content.
                                        CustomDialogUtil.hideProgress();
                                        LogUtil.e(TAG, data);

                                        try {
                                            // The response carries info, which is always shown,
                                            // and code, where 0 means success.
                                            JSONObject object = new JSONObject(data);
                                            String info = object.getString("info");
                                            int code = object.getInt("code");

                                            ToastUtil.showShort(mActivity, info);
                                            if (code == 0) {
                                                // 成功
                                                EventBus.getDefault().post(new UpdateNoteEvent());
                                                finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            LogUtil.e(TAG, e.getMessage());
                                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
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
        }.start();
    }

    /**
     * Same picture and request steps as addNote, but the request also carries the note id, calls
     * editNotepad, and on success also posts FinishWatchNoteEvent.
     */
    private void editNote(final String title, final String content) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                //每次提交都重新拼接图片数据
                mPictureBase64 = "";
                for(int i = 0; i < mPictureList.size() - 1; i ++) {

                    try {
                        if (i == mPictureList.size() - 1 - 1) {
                            mPictureBase64 += ImageUtil.bitmapToBase64String(ImageUtil.compressBitmap(Glide.with(mActivity).asBitmap().load(mPictureList.get(i)).submit().get(), 150));
                        } else {
                            mPictureBase64 += ImageUtil.bitmapToBase64String(ImageUtil.compressBitmap(Glide.with(mActivity).asBitmap().load(mPictureList.get(i)).submit().get(), 150)) + ",";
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

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> editNotepad = new HashMap<>();
                        editNotepad.put("userId", AccountManager.sUserBean.getId());
                        // mNoteBean is non-null here because onClick calls editNote only in that
                        // case.
                        editNotepad.put("id", mNoteBean.getId());
                        editNotepad.put("title", title);

                        if(!mSetTipTimeTV.getText().toString().trim().equals(getString(R.string.not_set))) {
                            editNotepad.put("remindTime", mSetTipTimeTV.getText().toString().trim());
                        }

                        editNotepad.put("content", content);
                        LogUtil.e(TAG, editNotepad.toString());
                        editNotepad.put("loginToken", AccountManager.sUserBean.getLoginToken());

                        editNotepad.put("base64Str", mPictureBase64);
                        // The suffix only marks where the picture string ends in the log.
                        LogUtil.e(TAG, mPictureBase64 + "============");

                        RequestManager.mRetrofitManager
                                .createRequest(RetrofitRequestInterface.class)
                                .editNotepad(RequestManager.encryptParams(editNotepad))
                                .enqueue(new RetrofitCallBack() {
                                    @Override
                                    public void onSuccess(String data) {
                                        CustomDialogUtil.hideProgress();
                                        LogUtil.e(TAG, data);

                                        try {
                                            JSONObject object = new JSONObject(data);
                                            String info = object.getString("info");
                                            int code = object.getInt("code");

                                            ToastUtil.showShort(mActivity, info);
                                            if (code == 0) {
                                                // 成功
                                                EventBus.getDefault().post(new UpdateNoteEvent());
                                                // Posted in addition to UpdateNoteEvent so that its
                                                // subscribers can also close after an edit.
                                                EventBus.getDefault().post(new FinishWatchNoteEvent());
                                                finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            LogUtil.e(TAG, e.getMessage());
                                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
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
        }.start();
    }

    /**
     * The first call creates the adapter and grid; later calls only refresh, since the adapter
     * reads mPictureList directly and sees every change to it.
     */
    private void showPictureRecycleView() {
        if (mPictureAdapter == null) {
            // The adapter is given mPictureList itself, so picks and deletes change what it shows
            // once it is notified.
            mPictureAdapter = new RecyclerCommonAdapter<String>(mActivity, R.layout.item_publish_picture, mPictureList) {

                // Binds one cell: sets its margins and square size, then draws either the
                // placeholder or a real picture with its own tap and delete handling.
                @Override
                protected void convert(ViewHolder holder, final String url, final int position) {
                    ImageView mPictureIV = holder.getView(R.id.iv_publish_picture_image);
                    final ImageView mDeletePictureIV = holder.getView(R.id.iv_publish_picture_delete);
                    //初始化，删除图标设置为隐藏
                    mDeletePictureIV.setVisibility(View.GONE);

                    // A fresh wrap-content layout replaces the cell frame's params on every bind,
                    // so recycled cells never keep an old margin.
                    FrameLayout pictureFL = (FrameLayout) holder.getView(R.id.fl_item_publish_picture);
                    FrameLayout.LayoutParams pictureLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                    // The first two cells of a row get a right margin besides the top margin, the
                    // third, last of its row, only the top margin.
                    if((position + 1) % COLUMN_PICTURE_NUM != 0) {
                        pictureLayoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                    } else {
                        pictureLayoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 10), 0 , 0);
                    }

                    pictureFL.setLayoutParams(pictureLayoutParams);

                    // Reuses the image view's existing params and only sets the square size from
                    // initData.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPictureIV.getLayoutParams();
                    layoutParams.width = mPictureWidth;
                    layoutParams.height = mPictureHeight;

                    mPictureIV.setLayoutParams(layoutParams);

                    // The last position is always the placeholder because the list keeps it at the
                    // end.
                    if(position == mPictureList.size() - 1) {
                        Glide.with(mActivity)
                                .load(R.drawable.add_pic)
                                .into(mPictureIV);

                        //最后一个位置，一直显示“添加照片”控件，且不显示删除控件
                        mDeletePictureIV.setVisibility(View.GONE);

                        // Tapping the placeholder opens the gallery for as many pictures as there
                        // are free slots left.
                        mPictureIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //集合最后一项是“添加照片”的占位项，不计入已选图片数
                                int num = MAX_PICTURE_NUM - mPictureList.size() + 1;

                                // Free slots are 9 minus the real picture count. With four
                                // pictures the list size is 5, so 9 - 5 + 1 = 4 more may be
                                // picked; with nine it is 0 and the toast is shown instead.
                                if(num > 0) {
                                    // 进入相册
                                    PictureSelector.create(mActivity)
                                            .openGallery(PictureMimeType.ofImage())// 全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                            .maxSelectNum(MAX_PICTURE_NUM - mPictureList.size() + 1)// 最大图片选择数量 int
                                            .minSelectNum(1)// 最小选择数量 int
                                            .imageSpanCount(COLUMN_PICTURE_NUM)// 每行显示个数 int
                                            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                                            .previewImage(true)// 是否可预览图片 true or false
                                            .previewVideo(true)// 是否可预览视频 true or false
                                            .enablePreviewAudio(false) // 是否可播放音频 true or false
                                            .isCamera(true)// 是否显示拍照按钮 true or false
                                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                                            .enableCrop(false)// 是否裁剪 true or false
                                            .compress(false)// 是否压缩 true or false
                                            .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                                            .isGif(true)// 是否显示gif图片 true or false
                                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                                            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)true or false
                                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                                            .synOrAsy(true)//同步true或异步false 压缩 默认同步
                                            .rotateEnabled(true)// 裁剪是否可旋转图片 true or false
                                            .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                                            .recordVideoSecond(10)// 录制视频秒数 默认60s int
                                            .isDragFrame(true)// 是否可拖动裁剪框(固定)
                                            .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                                } else {
                                    // The limit is formatted into the message text.
                                    ToastUtil.showShort(mActivity, getString(R.string.prompt_max_upload_picture_num, MAX_PICTURE_NUM));
                                }

                            }
                        });
                    } else {
                        // Real pictures show the delete icon, which the placeholder branch keeps
                        // hidden.
                        Glide.with(mActivity)
                                .load(url)
                                .into(mPictureIV);

                        mDeletePictureIV.setVisibility(View.VISIBLE);

                        // Opens a zoom view over only the real pictures; since they start at index
                        // 0, the cell position is also the right start index there.
                        mPictureIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> pictureList = new ArrayList<>();
                                for(int i = 0; i < mPictureList.size() - 1; i ++) {
                                    pictureList.add(mPictureList.get(i));
                                }
                                ZoomActivity.open(mActivity, pictureList, position);

                            }
                        });
                    }

                    // Removes by the position captured at bind time; the full refresh that follows
                    // rebinds every cell, so each later cell gets its new position.
                    mDeletePictureIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPictureList.remove(position);
                            mPictureAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };

            // The span count is COLUMN_PICTURE_NUM, which the cell width and margin
            // rules assume.
            mPictureRV.setLayoutManager(new GridLayoutManager(mActivity, COLUMN_PICTURE_NUM));
            mPictureRV.setAdapter(mPictureAdapter);
        } else {
            // The adapter already holds mPictureList, so a refresh is enough after picks or
            // deletes.
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the gallery selection to the picture list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the picture-selector request is handled; any other code is ignored.
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
                // 例如 LocalMedia 里面返回三种path
                // 1.media.getPath(); 为原图path
                // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                List<String> newPath = new ArrayList<>();
                // The original path is used; the picker was opened with cropping and compression
                // off, and the other two paths are only logged.
                for (LocalMedia media : selectList) {
                    LogUtil.e(TAG, "压缩---->" + media.getCompressPath());
                    LogUtil.e(TAG, "原图---->" + media.getPath());
                    LogUtil.e(TAG, "裁剪---->" + media.getCutPath());
                    newPath.add(media.getPath());
                }
                for(int i = 0; i < newPath.size(); i ++) {
                    // Each pick is inserted just before the placeholder, keeping the selection
                    // order. For example [a, ""] with picks b and c becomes [a, b, ""] and then
                    // [a, b, c, ""].
                    mPictureList.add(mPictureList.size() - 1, newPath.get(i));
                }
                // Refreshes the grid so the new cells and the moved placeholder appear.
                showPictureRecycleView();
                break;
        }
    }

    /**
     * A null noteBean opens the screen to add a note; a non-null one opens it to edit that note.
     */
    public static void open(Activity activity, NoteBean noteBean) {
        Intent intent = new Intent();
        intent.setClass(activity, AddNoteActivity.class);
        intent.putExtra("noteBean", noteBean);
        activity.startActivity(intent);
    }
}
