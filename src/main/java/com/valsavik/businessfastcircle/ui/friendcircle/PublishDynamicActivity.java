/*
 * Lets the user compose and publish a circle post in one of two modes taken from the launching
 * intent: a normal post of text with either up to nine pictures or one video, or a share post that
 * carries a referenced object's id, image and title. Pictures live in mPictureList with a trailing
 * empty string that the grid shows as an "add" tile, and camera, gallery, location and member
 * pickers return through onActivityResult to update the shared fields and views. Publishing a
 * video runs getAliyunAuth, then uploadVideo, then publishDynamic; every other publish calls
 * publishDynamic directly. publishDynamic turns images into Base64 on a worker thread, then builds
 * and sends the request on the UI thread. EventBus events from the preview screens delete pictures
 * or the video; registration happens in initData and is undone in onDestroy.
 */
package com.valsavik.businessfastcircle.ui.friendcircle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.amap.api.services.core.PoiItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cjt2325.cameralibrary.JCameraView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.DeleteSelectPictureEvent;
import com.valsavik.businessfastcircle.event.DeleteSelectVideoEvent;
import com.valsavik.businessfastcircle.event.UpdateDynamicEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.FileUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.CustomAlertDialog;
import com.valsavik.businessfastcircle.global.constant.BFriendCircleConstant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the activity itself as the click listener for the top bar, video, location and remind
 * views, and sends every click through onClick by view id.
 */
public class PublishDynamicActivity extends BaseActivity {

    /**
     * Log tag for every LogUtil call in this class.
     */
    private static final String TAG = "PublishDynamicActivity";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private EditText mTextET;
    private RecyclerView mPictureRV;
    private FrameLayout mVideoFL;
    private LinearLayout mLocationLL;
    private TextView mLocationTV;
    private LinearLayout mRemindLL;
    private TextView mRemindTV;
    private LinearLayout mShareRootLL;
    private RoundedImageView mShareCoverRIV;
    private TextView mShareTitleTV;
    private RoundedImageView mVideoCoverRIV;
    private TableLayout mRemindUserContainerTAL;

    /**
     * Controls three things together: the GridLayoutManager span count, the tile width sum, and
     * which grid position gets the wider right margin.
     */
    private static final int COLUMN_PICTURE_NUM = 3;//每行显示图片数量
    /**
     * Built once by showPictureRecycleView around the same mPictureList object, so any change to
     * the list must be followed by notifyDataSetChanged.
     */
    private RecyclerCommonAdapter<String> mPictureAdapter;//显示已选择图片
    /**
     * Local picture paths in display order. While fewer than MAX_PICTURE_NUM pictures are chosen,
     * the last entry is "", which shows as the add tile. So the real count is size-1 when that
     * entry is present: three pictures give a size of 4.
     */
    private List<String> mPictureList = new ArrayList<>();//已选择图片
    /**
     * Rebuilt by publishDynamic on its worker thread as "A,B,C," and read on the UI thread with
     * the trailing comma removed.
     */
    private String mPictureBase64 = "";

    /**
     * An empty value means no video. It is set from the intent, a camera recording or a gallery
     * pick, and cleared by DeleteSelectVideoEvent; when it is non-empty, publishing goes through
     * the video upload chain.
     */
    private String mVideoPath = "";

    /**
     * Video mode: no "type" extra is set, so initData falls back to the normal type, and the
     * present video_path selects the video branch.
     */
    public static void open(Activity activity, String videoPath){
        Intent intent = new Intent(activity,PublishDynamicActivity.class);
        intent.putExtra("video_path",videoPath);
        activity.startActivity(intent);
    }

    /**
     * Share mode: any type other than the normal one sends initData to its default branch. That
     * branch reads the object id and title, and loads the image with Glide, so a URL or a local
     * path both work.
     */
    public static final void open(Activity activity,String type,String objectId,String image,String title){
        Intent intent = new Intent(activity,PublishDynamicActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("share_object_id",objectId);
        intent.putExtra("share_image",image);
        intent.putExtra("share_title",title);
        activity.startActivity(intent);
    }

    /**
     * Picture mode: there is no video_path, so initData reads picture_list and passes it straight
     * to addAll, which means this extra is expected to be present.
     */
    public static void open(Activity activity, ArrayList<String> array){
        Intent intent = new Intent(activity,PublishDynamicActivity.class);
        intent.putStringArrayListExtra("picture_list",array);
        activity.startActivity(intent);
    }

    /**
     * Share-mode values copied from the intent in initData and sent as shareId, sharePic (after
     * encoding) and shareTitle.
     */
    private String mShareObjectId;
    private String mShareImage;
    private String mShareTitle;
    /**
     * Filled on publishDynamic's worker thread from mShareImage. It stays "" if Glide fails to
     * load or encode the image.
     */
    private String mShareImageBase64 = "";

    /**
     * Users to remind. The current list is handed to SelectMemberActivity, and the returned list
     * replaces this field wholesale; publishDynamic joins their ids into userIds.
     */
    private ArrayList<UserBean> mRemindUserList = new ArrayList<>();

    /**
     * Created lazily; showExitPromptPopupWindow toggles it, dismissing it if it is already
     * visible.
     */
    private PopupWindow mExitPromptPopupWindow;

    /**
     * Bounds are set once in initView because showLocation uses setCompoundDrawables, which draws
     * with the current bounds; without them the icons would have no size.
     */
    private Drawable mLocationBlackDrawable;
    private Drawable mLocationBlueDrawable;
    private static final int REQUEST_CODE_SELECT_LOCATION = 101;
    /**
     * Null means no location was picked, and then publishDynamic sends no address, longitude or
     * latitude.
     */
    private PoiItem mSelectLocation;

    /**
     * Reassigned in initData from the intent. Every later branch compares it with
     * PUBLISH_TYPE_NORMAL_INFO and treats any other value as a share.
     */
    private String mType = BFriendCircleConstant.PUBLISH_TYPE_NORMAL_INFO;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_publish_dynamic;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.publish_business_friend));
        mOperateTV = (TextView) byId(R.id.tv_layout_top_bar_operate);
        mOperateTV.setText(getString(R.string.publish));
        mOperateTV.setBackgroundResource(R.drawable.shape_solid_blue_corner_5);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity,R.color.colorWhite));
        // Pads the reused top-bar action text by 15dp horizontally and 8dp vertically so it looks
        // like a filled button.
        mOperateTV.setPadding(
                (int)(DisplayUtil.dpToPx(mActivity,15)),
                (int)(DisplayUtil.dpToPx(mActivity,8)),
                (int)(DisplayUtil.dpToPx(mActivity,15)),
                (int)(DisplayUtil.dpToPx(mActivity,8))
        );

        mTextET = (EditText) byId(R.id.et_activity_publish_dynamic_text);
        mPictureRV = (RecyclerView) byId(R.id.rv_activity_publish_dynamic_picture);
        mVideoFL = (FrameLayout) byId(R.id.fl_activity_publish_dynamic_video);
        mVideoCoverRIV = (RoundedImageView) byId(R.id.riv_activity_publish_dynamic_video_cover);
        mLocationLL = (LinearLayout) byId(R.id.ll_activity_publish_dynamic_location);
        mLocationTV = (TextView) byId(R.id.tv_activity_publish_dynamic_location);
        mRemindLL = (LinearLayout) byId(R.id.ll_activity_publish_dynamic_remind);
        mRemindTV = (TextView) byId(R.id.tv_activity_publish_dynamic_remind);
        mRemindUserContainerTAL = (TableLayout) byId(R.id.tal_activity_publish_dynamic_remind_user_container);

        mShareRootLL = (LinearLayout) byId(R.id.ll_activity_publish_dynamic_share_root);
        mShareCoverRIV = (RoundedImageView) byId(R.id.riv_activity_publish_dynamic_share_cover);
        mShareTitleTV = (TextView) byId(R.id.tv_activity_publish_dynamic_share_title);

        mLocationBlackDrawable = ContextCompat.getDrawable(mActivity, R.drawable.location_black);
        // Bounds match the drawable's intrinsic size, which is what setCompoundDrawables needs in
        // showLocation.
        mLocationBlackDrawable.setBounds(0,0,mLocationBlackDrawable.getIntrinsicWidth(),mLocationBlackDrawable.getIntrinsicHeight());
        mLocationBlueDrawable = ContextCompat.getDrawable(mActivity, R.drawable.location_blue);
        mLocationBlueDrawable.setBounds(0,0,mLocationBlueDrawable.getIntrinsicWidth(),mLocationBlueDrawable.getIntrinsicHeight());
    }

    @Override
    public void initData() {
        // This registration pairs with the unregister in onDestroy. Without it, the two @Subscribe
        // handlers below would never receive delete events.
        EventBus.getDefault().register(mActivity);

        mType = getIntent().getStringExtra("type");
        // A missing or empty type means a normal post, which is the case for both the video and
        // the picture-list open methods.
        if (TextUtils.isEmpty(mType)){
            mType = BFriendCircleConstant.PUBLISH_TYPE_NORMAL_INFO;
        }

        switch (mType){
            case BFriendCircleConstant.PUBLISH_TYPE_NORMAL_INFO:
                // video_path is checked first, so when both extras are present the video wins and
                // picture_list is ignored.
                mVideoPath = getIntent().getStringExtra("video_path");
                if (TextUtils.isEmpty(mVideoPath)){
                    ArrayList<String> list = getIntent().getStringArrayListExtra("picture_list");
                    mPictureList.addAll(list);
                    // The grid is shown only in picture mode; video mode shows the cover frame and
                    // share mode shows the share card.
                    mPictureRV.setVisibility(View.VISIBLE);
                }else{
                    mPictureRV.setVisibility(View.GONE);
                    mVideoFL.setVisibility(View.VISIBLE);

                    // Resolves the path if needed and fills the cover image with a frame taken
                    // from the video.
                    showVideoData();
                }
                break;
            // Any non-normal type is shown as a share card built from the three share extras.
            default:
                mPictureRV.setVisibility(View.GONE);
                mShareRootLL.setVisibility(View.VISIBLE);

                mShareObjectId = getIntent().getStringExtra("share_object_id");
                mShareImage = getIntent().getStringExtra("share_image");
                mShareTitle = getIntent().getStringExtra("share_title");

                Glide.with(mActivity)
                        .load(mShareImage)
                        .into(mShareCoverRIV);
                mShareTitleTV.setText(mShareTitle);
                break;
        }

        // Appended in every mode after any intent pictures, which keeps the add-tile entry last.
        // Example: two intent pictures give ["p1","p2",""].
        mPictureList.add("");
        // Must run after the list is filled so the first bind already shows the intent pictures
        // and the add tile.
        showPictureRecycleView();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mVideoFL.setOnClickListener(this);
        mLocationLL.setOnClickListener(this);
        mRemindLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fl_activity_publish_dynamic_video:
                // Opens the preview for the current path; deleting the video there comes back as
                // DeleteSelectVideoEvent.
                VideoPreviewActivity.open(mActivity,mVideoPath,true);
                break;
            case R.id.ll_activity_publish_dynamic_location:
                // The chosen place comes back under REQUEST_CODE_SELECT_LOCATION as the
                // "search_poi" parcelable.
                SelectLocationActivity.open(mActivity, REQUEST_CODE_SELECT_LOCATION,SelectLocationActivity.SEARCH_SCOPE_ALL_COUNTRY);
                break;
            case R.id.ll_activity_publish_dynamic_remind:
                // Passes the current selection along; the result arrives under
                // REQUEST_CODE_SELECT_REMIND_USER as "select_user_list".
                SelectMemberActivity.open(
                        mActivity,
                        SelectMemberActivity.TYPE_SELECT_BCIRCLE_REMIND_USER,
                        REQUEST_CODE_SELECT_REMIND_USER,
                        mRemindUserList
                );
                break;
            case R.id.ll_layout_top_bar_back:
                // Back does not finish right away; the user must confirm in the exit prompt.
                showExitPromptPopupWindow();
                break;
            case R.id.tv_layout_top_bar_operate:
                String text = mTextET.getText().toString().trim();
                switch (mType){
                    case BFriendCircleConstant.PUBLISH_TYPE_NORMAL_INFO:
                        // A normal post needs text, a video or at least one real picture. A size
                        // below 2 means only the add-tile entry is left. Example: one picture
                        // gives a size of 2, so the post is allowed.
                        if (TextUtils.isEmpty(text)
                                && TextUtils.isEmpty(mVideoPath)
                                && mPictureList.size() < 2
                                ){
                            ToastUtil.showShort(mActivity,getString(R.string.prompt_add_publish_content));
                        }else {
                            // Disabled to stop repeat submissions. Each failure callback in
                            // getAliyunAuth, uploadVideo and publishDynamic turns it back on.
                            mOperateTV.setClickable(false);
                            if (!TextUtils.isEmpty(mVideoPath)){
                                // The progress dialog stays open across the credential request and
                                // the upload, and is hidden only by a failure callback or by the
                                // final publish response.
                                CustomDialogUtil.showProgress(mActivity,getString(R.string.in_operation));
                                //上传视频到阿里云服务器
                                getAliyunAuth();
                            }else{
                                CustomDialogUtil.showProgress(mActivity,getString(R.string.in_operation));
                                publishDynamic();
                            }
                        }
                        break;
                    default:
                        // A share post is sent even with empty text, because the shared object
                        // itself is the content.
                        mOperateTV.setClickable(false);
                        CustomDialogUtil.showProgress(mActivity,getString(R.string.in_operation));
                        publishDynamic();
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void showVideoData() {
        // A content URI is turned into a file path, and mVideoPath is overwritten with it, so the
        // File used in getAliyunAuth and the upload both get a filesystem path.
        if (FileUtil.isCheckPathUri(mVideoPath)){
            Uri uri = Uri.parse(mVideoPath);
            mVideoPath = FileUtil.getPath(mActivity,uri);
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(mVideoPath);
        // With no arguments, getFrameAtTime returns a representative frame chosen by the platform,
        // used here as the cover.
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
        // The catch is needed because release() declares IOException in the SDK this compiles
        // against; a failure is only logged and the cover is still set.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        mVideoCoverRIV.setImageBitmap(bitmap);
    }

    /**
     * The limit counts real pictures. The add-tile entry is removed once the list would hold 9
     * pictures plus that entry.
     */
    private static final int MAX_PICTURE_NUM = 9;//最多选择多少
    private void showPictureRecycleView() {
        // Tile width is the screen width minus 20dp on each side and 7dp between the three
        // columns, divided by three. Example at density 3 on a 1080px screen: (1080 - 120 - 42) /
        // 3 = 306px.
        final int pictureWidth = (int)
                ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity,20)*2 - DisplayUtil.dpToPx(mActivity,7)*(COLUMN_PICTURE_NUM-1))/(float)COLUMN_PICTURE_NUM);
        // Later calls do nothing, because the adapter already holds mPictureList; changes are
        // shown by notifyDataSetChanged instead.
        if (mPictureAdapter == null){
            mPictureAdapter = new RecyclerCommonAdapter<String>(mActivity,R.layout.item_picture,mPictureList) {
                @Override
                protected void convert(ViewHolder holder, final String picture, final int position) {
                    final RoundedImageView pictureRIV = (RoundedImageView) holder.getView(R.id.riv_item_picture);
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(pictureWidth, pictureWidth);
                    // Positions 2, 5 and 8 are third-column tiles, so they get the 20dp right edge
                    // margin instead of the 7dp gap between tiles.
                    if (((position+1)%COLUMN_PICTURE_NUM == 0)){
                        //靠右对齐
                        layoutParams.setMargins(0,(int)(DisplayUtil.dpToPx(mActivity,7)),(int)(DisplayUtil.dpToPx(mActivity,20)),0);
                    }else{
                        layoutParams.setMargins(0,(int)(DisplayUtil.dpToPx(mActivity,7)),(int)(DisplayUtil.dpToPx(mActivity,7)),0);
                    }
                    pictureRIV.setLayoutParams(layoutParams);

                    // The empty entry is drawn as the add-picture image rather than loaded as a
                    // path.
                    if (TextUtils.isEmpty(picture)){
                        Glide.with(mActivity).load(R.drawable.add_picture).into(pictureRIV);
                    }else{
                        Glide.with(mActivity).load(picture).into(pictureRIV);
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the add tile opens the shot/album chooser; tapping a picture
                            // opens the full preview.
                            if (TextUtils.isEmpty(picture)){
                                //选择照片
                                showSelectPopupWindow();
                            }else{
                                //查看大图
                                ArrayList<String> array = new ArrayList<String>();
                                // The add-tile entry is left out of the preview list. Because it
                                // is always last, the tapped position still indexes the same
                                // picture there.
                                for (String picture :
                                        mPictureList) {
                                    if (!TextUtils.isEmpty(picture)){
                                        array.add(picture);
                                    }
                                }
                                PicturePreviewActivity.open(mActivity,pictureRIV,array,position);
                            }
                        }
                    });
                }
            };

            mPictureRV.setLayoutManager(new GridLayoutManager(mActivity,COLUMN_PICTURE_NUM));
            mPictureRV.setAdapter(mPictureAdapter);
        }
    }

    private void showRemindUserData(){
        // Blue text and icon when anyone is selected, dark text and icon when the list is empty.
        if (mRemindUserList.size() > 0){
            mRemindTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
            mRemindTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_blue,0,0,0);
        }else{
            mRemindTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
            mRemindTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_black,0,0,0);
        }
        // The container is cleared first so repeated results rebuild the avatars instead of adding
        // more.
        mRemindUserContainerTAL.removeAllViews();

        //每行最多5个头像
        final int itemWidth =  (int)(
                (DisplayUtil.getScreenWidth(mActivity)
                        - DisplayUtil.dpToPx(mActivity,20)//屏幕左边距
                        - DisplayUtil.dpToPx(mActivity,15)//文案"提醒谁看"右边距
                        - DisplayUtil.dpToPx(mActivity,120)//文案"提醒谁看"控件宽度
                        - DisplayUtil.dpToPx(mActivity,10)//文案"提醒谁看"drawableLeft宽度
                        - DisplayUtil.dpToPx(mActivity,20)*2//黑色背景左右padding
                        - DisplayUtil.dpToPx(mActivity,5)*4)//每个item之间的padding
                        /5f
        );
        // Example at density 3 on a 1080px screen: the subtracted widths total 225dp = 675px, so
        // each avatar is (1080 - 675) / 5 = 81px square.
        TableRow tableRow = null;
        for (int i = 0; i < mRemindUserList.size(); i++) {
            UserBean user = mRemindUserList.get(i);
            // A new row starts at i = 0, 5, 10 and so on. Because i = 0 always creates a row
            // first, tableRow is set before the first addView.
            if (i%5==0){
                tableRow = new TableRow(mActivity);
                mRemindUserContainerTAL.addView(tableRow);
            }

            // Inflated with a null parent, so the TableRow.LayoutParams set below are the only
            // ones used.
            View userView = mInflater.inflate(R.layout.item_picture,null);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemWidth, itemWidth);
            // The fifth avatar in a row gets no right gap, and rows after the first (i >= 5) get a
            // 5dp top margin. Example: i = 4 gets no margins, while i = 7 gets 5dp top and 5dp
            // right.
            if (((i+1)%5 == 0)){
                //靠右对齐
                if (i<5){
                    layoutParams.setMargins(0,0,0,0);
                }else{
                    layoutParams.setMargins(0,(int)(DisplayUtil.dpToPx(mActivity,5)),0,0);
                }
            }else{
                if (i<5){
                    layoutParams.setMargins(0,0,(int)(DisplayUtil.dpToPx(mActivity,5)),0);
                }else{
                    layoutParams.setMargins(0,(int)(DisplayUtil.dpToPx(mActivity,5)),(int)(DisplayUtil.dpToPx(mActivity,5)),0);
                }
            }
            userView.setLayoutParams(layoutParams);
            RoundedImageView avatarRIV = (RoundedImageView) userView.findViewById(R.id.riv_item_picture);

            Glide.with(mActivity)
                    .load(user.getAvatar())
                    .into(avatarRIV);
            tableRow.addView(userView);
        }
    }

    /**
     * Public so the value can be matched here and used by the member picker flow.
     */
    public static final int REQUEST_CODE_SELECT_REMIND_USER = 103;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case REQUEST_CODE_PUBLISH_DYNAMIC_SHOT://自定义相机打开
                if (resultCode == CameraActivity.RESULT_CODE_PICTURE){
                    //拍照
                    mPictureList.add(mPictureList.size()-1,data.getStringExtra("picture_path"));
                    // A size above 9 means 9 real pictures plus the add tile, so the empty entry
                    // is removed and the tile disappears.
                    if (mPictureList.size() > MAX_PICTURE_NUM){
                        mPictureList.remove("");
                    }
                    mPictureAdapter.notifyDataSetChanged();
                }else if(resultCode == CameraActivity.RESULT_CODE_VIDEO){
                    //录像
                    mVideoPath = data.getStringExtra("video_path");
                    mPictureRV.setVisibility(View.GONE);
                    mVideoFL.setVisibility(View.VISIBLE);

                    showVideoData();
                }
                break;
            case PictureConfig.CHOOSE_REQUEST://相册选择
                // 图片、视频、音频选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // 例如 LocalMedia 里面返回三种path
                // 1.media.getPath(); 为原图path
                // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                boolean isVideo = false;
                List<String> selectedPictureList = new ArrayList<>();
                // The loop stops at the first video and switches to video mode. The album opens
                // for videos only when no picture is chosen yet, because selectOption is ofAll
                // only then.
                for (LocalMedia media : selectList) {
                    LogUtil.e(TAG, "压缩---->" + media.getCompressPath());
                    LogUtil.e(TAG, "原图---->" + media.getPath());
                    LogUtil.e(TAG, "裁剪---->" + media.getCutPath());

                    if (media.getPictureType().startsWith("video")){
                        isVideo = true;
                        mPictureRV.setVisibility(View.GONE);
                        mVideoFL.setVisibility(View.VISIBLE);
                        mVideoPath = media.getPath();

                        showVideoData();
                        break;
                    }else {
                        isVideo = false;
                        // Each picture goes in before the add-tile entry, so that entry stays
                        // last.
                        mPictureList.add(mPictureList.size() - 1,media.getPath());
                    }
                }
                // Only picture picks update the grid. Example: 7 real pictures (size 8) plus 2
                // more gives a size of 10, so the add-tile entry is removed and 9 pictures remain.
                if (!isVideo){
                    if (mPictureList.size() > MAX_PICTURE_NUM){
                        mPictureList.remove("");
                    }

                    mPictureAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_CODE_SELECT_LOCATION:
                // A cancelled picker sends no data or a non-OK result, which keeps the current
                // location.
                if (data != null && resultCode == RESULT_OK){
                    mSelectLocation = data.getParcelableExtra("search_poi");
                    if (mSelectLocation != null){
                        showLocation();
                    }else{
                        showLocation();
                    }
                }
                break;
            case REQUEST_CODE_SELECT_REMIND_USER:
                if (data != null && resultCode == RESULT_OK){
                    // The returned list replaces the old one rather than merging with it, so users
                    // unselected in the picker are dropped.
                    mRemindUserList = (ArrayList<UserBean>) data.getSerializableExtra("select_user_list");
                    showRemindUserData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT){
            // Results follow the order requested in openShot: storage, audio, camera. The first
            // one denied picks the toast. The length check covers an interrupted request, which
            // returns an empty array.
            if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    if (grantResults[2] == PackageManager.PERMISSION_GRANTED){
                        // Calls openShot again, which re-checks every permission before launching
                        // the camera.
                        openShot();
                    }else{
                        ToastUtil.showShort(mActivity,getString(R.string.prompt_open_camera_permission));
                    }
                }else{
                    ToastUtil.showShort(mActivity,getString(R.string.prompt_open_record_audio_permission));
                }
            }else {
                ToastUtil.showShort(mActivity,getString(R.string.prompt_open_read_write_permission));
            }
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult; it must differ from the activity result
     * codes used here.
     */
    private static final int PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT = 1002;//权限请求-拍摄
    /**
     * Result codes from CameraActivity under this request say whether a picture or a video came
     * back.
     */
    private static final int REQUEST_CODE_PUBLISH_DYNAMIC_SHOT = 102;
    private void openShot(){
        int options;
        // A size above 1 means real pictures exist, so the camera is limited to photos; a post
        // cannot mix pictures and a video.
        if (mPictureList.size() > 1){
            //已选择图片时只能拍照
            options = JCameraView.BUTTON_STATE_ONLY_CAPTURE;
        }else{
            options = JCameraView.BUTTON_STATE_BOTH;
        }
        // Runtime permission checks exist only from Android M on; older versions were granted the
        // permissions at install.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // When any one of the three permissions is missing, all three are requested
                // together, so the result array always has the layout onRequestPermissionsResult
                // expects.
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA
                        },PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT);
            }else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA
                        },PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT);
            }else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA
                        },PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT);
            }else{
                CameraActivity.open(mActivity,options,CameraActivity.SHOT_DURATION_TIME_15,REQUEST_CODE_PUBLISH_DYNAMIC_SHOT);
            }
        }else{
            CameraActivity.open(mActivity,options,CameraActivity.SHOT_DURATION_TIME_15,REQUEST_CODE_PUBLISH_DYNAMIC_SHOT);
        }
    }

    /**
     * 展示选择的地址
     */
    private void showLocation() {
        // A non-null place shows its title in blue; otherwise the default "at location" text and
        // black icon come back.
        if (mSelectLocation != null){
            mLocationTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
            mLocationTV.setCompoundDrawables(mLocationBlueDrawable,null,null,null);
            mLocationTV.setText(mSelectLocation.getTitle());
        }else {
            mLocationTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
            mLocationTV.setCompoundDrawables(mLocationBlackDrawable,null,null,null);
            mLocationTV.setText(getString(R.string.at_location));
        }
    }

    //region 阿里云视频点播上传
    public void uploadVideo() {
        // A new client is built for each upload, and its callbacks use mUploadAuth and
        // mUploadAddress, which getAliyunAuth must have stored first.
        final VODUploadClient sVideoUploadClient = new VODUploadClientImpl(mApp);
        sVideoUploadClient.init(new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                super.onUploadSucceed(info);
                LogUtil.e(TAG, "onUploadSucceed：" + info.getFilePath());
                // Sent to the UI thread with runOnUiThread before publishDynamic, which is built
                // to start from there. mVideoId was already set by getAliyunAuth, so the publish
                // request carries the videoId.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        publishDynamic();
                    }
                });
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                super.onUploadFailed(info, code, message);
                LogUtil.e(TAG, "onUploadFailed：" + code + "," + message);
                // Ends the attempt. Tapping publish again starts over with a new credential
                // request.
                CustomDialogUtil.hideProgress();
                mOperateTV.setClickable(true);
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                super.onUploadProgress(info, uploadedSize, totalSize);
                LogUtil.e(TAG, "onUploadProgress：" + uploadedSize);
            }

            @Override
            public void onUploadTokenExpired() {
                super.onUploadTokenExpired();
                LogUtil.e(TAG, "onUploadTokenExpired：");
                // An expired credential is not refreshed here; the attempt ends the same way as a
                // failure.
                CustomDialogUtil.hideProgress();
                mOperateTV.setClickable(true);
            }

            @Override
            public void onUploadRetry(String code, String message) {
                super.onUploadRetry(code, message);
                LogUtil.e(TAG, "onUploadRetry：");
            }

            @Override
            public void onUploadRetryResume() {
                super.onUploadRetryResume();
                LogUtil.e(TAG, "onUploadRetryResume：");
            }

            @Override
            public void onUploadStarted(UploadFileInfo info) {
                super.onUploadStarted(info);
                LogUtil.e(TAG, "onUploadStarted：");
                //设置上传凭证和地址
                sVideoUploadClient.setUploadAuthAndAddress(info, mUploadAuth, mUploadAddress);
            }
        });
        VodInfo vodInfo = new VodInfo();
        // The local file path is used as the VOD title. The other metadata fields are fixed
        // values.
        vodInfo.setTitle(mVideoPath);
        vodInfo.setDesc("描述.1");
        vodInfo.setCateId(1);
        vodInfo.setIsProcess(true);
        List<String> tags = new ArrayList<>();
        tags.add("标签1");
        vodInfo.setTags(tags);
        vodInfo.setIsShowWaterMark(false);
        vodInfo.setPriority(7);

        // The file must be queued with addFile before start(), which starts the callbacks above.
        sVideoUploadClient.addFile(mVideoPath, vodInfo);
        sVideoUploadClient.start();
    }
    //endregion 阿里云视频点播上传

    private CustomAlertDialog mSelectDialog;

    /**
     * 展示选择拍摄、相册选项
     */
    public void showSelectPopupWindow() {
        // Acts as a toggle: a dialog that is already showing is dismissed instead of opening a
        // second one.
        if (mSelectDialog != null && mSelectDialog.isShowing()) {
            mSelectDialog.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.dialog_album_select, null);
            TextView shotTV = contentView.findViewById(R.id.tv_popwindow_album_select_shot);
            TextView albumTV = contentView.findViewById(R.id.tv_popwindow_album_select_album);
            TextView cancelTV = contentView.findViewById(R.id.tv_popwindow_album_select_cancel);

            shotTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option dismisses the dialog before launching its screen, so it is gone
                    // when that screen returns.
                    mSelectDialog.dismiss();
                    //调起拍摄
                    openShot();
                }
            });
            albumTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectDialog.dismiss();

                    // Once real pictures exist, the album allows images only, which keeps a post
                    // to pictures or one video.
                    int selectOption = PictureMimeType.ofAll();
                    if (mPictureList.size() > 1){
                        selectOption = PictureMimeType.ofImage();
                    }else{
                        selectOption = PictureMimeType.ofAll();
                    }
                    //调起相册选择
                    PictureSelector.create(mActivity)
                            .openGallery(selectOption)
                            .maxSelectNum(MAX_PICTURE_NUM-(mPictureList.size()-1))// 最大图片选择数量
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(4)// 每行显示个数 int
                            .selectionMode(PictureConfig.MULTIPLE)// 多选
                            .previewImage(true)// 是否可预览图片 true or false
                            .previewVideo(true)// 是否可预览视频 true or false
                            .enablePreviewAudio(false) // 是否可播放音频 true or false
                            .isCamera(false)// 是否显示拍照按钮 true or false
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                            .enableCrop(false)// 是否裁剪 true or false
                            .compress(false)// 是否压缩 true or false
                            .hideBottomControls(true)// 是否隐藏uCrop工具栏 true or false
                            .isGif(true)// 是否显示gif图片 true or false
                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到下一张)
                            .minimumCompressSize(10000)// 小于多少kb的图片不压缩
                            .synOrAsy(true)//同步true或异步false 压缩
                            .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                            .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                            .videoMaxSecond(16)// 显示多少秒以内的视频
                            .recordVideoSecond(15)// 录制视频秒数
                            .isDragFrame(false)// 是否可拖动裁剪框(固定)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectDialog.dismiss();
                }
            });

            mSelectDialog = new CustomAlertDialog(mActivity);
            // The dialog is shown first, and the content view and window attributes below are then
            // applied to its live window.
            mSelectDialog.show();

            //设置显示区域
            mSelectDialog.getWindow().setContentView(contentView);
            final Window dialogWindow = mSelectDialog.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            // Full width with bottom gravity, so the options sit along the bottom edge.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.horizontalMargin = 0;
            attributes.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(attributes);
            // The minimum width set to the screen width and the transparent decor background
            // remove the default dialog inset and frame.
            dialogWindow.getDecorView().setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 展示给用户的退出弹窗提示
     */
    private void showExitPromptPopupWindow() {
        // Same toggle as the select dialog: a visible prompt is dismissed rather than shown twice.
        if (mExitPromptPopupWindow != null && mExitPromptPopupWindow.isShowing()) {
            mExitPromptPopupWindow.dismiss();
        } else {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_prompt_operate_two, null);
            TextView titleTV = contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_title);
            TextView promptTV = contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView cancelTV = contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView confirmTV = contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);

            titleTV.setVisibility(View.GONE);
            promptTV.setText(getString(R.string.prompt_whether_cancel_this_edit));
            promptTV.setPadding(
                    (int) (DisplayUtil.dpToPx(mActivity, 10)),
                    (int) (DisplayUtil.dpToPx(mActivity, 15)),
                    (int) (DisplayUtil.dpToPx(mActivity, 10)),
                    (int) (DisplayUtil.dpToPx(mActivity, 15))
            );
            promptTV.setGravity(Gravity.CENTER);
            cancelTV.setText(getString(R.string.no));
            confirmTV.setText(getString(R.string.yes));
            confirmTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mExitPromptPopupWindow.dismiss();
                }
            });
            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mExitPromptPopupWindow.dismiss();
                    // Confirming discards the draft by finishing the activity; nothing is saved.
                    finish();
                }
            });

            // A full-screen popup centred on the decor view, so its backdrop covers the whole
            // screen.
            mExitPromptPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mExitPromptPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    //region 网络请求
    /**
     * 发布动态
     */
    private void publishDynamic() {
        // Glide's FutureTarget.get() blocks until the bitmap is ready and must not be called on
        // the main thread, so encoding runs here.
        new Thread() {
            @Override
            public void run() {
                super.run();
                switch (mType){
                    case BFriendCircleConstant.PUBLISH_TYPE_NORMAL_INFO:
                        // Reset before each run so a retry after a failure does not append the
                        // same pictures again.
                        mPictureBase64 = "";
                        for (int i = 0; i < mPictureList.size(); i++) {
                            String picture = mPictureList.get(i);
                            if (!TextUtils.isEmpty(picture)){
                                // Each real picture is decoded to fit 1080x2340 before encoding. A
                                // load that fails is skipped, so that picture is left out of
                                // base64Str.
                                FutureTarget<Bitmap> futureTarget = Glide.with(mActivity)
                                        .asBitmap()
                                        .load(picture)
                                        .submit(1080,2340);
                                try {
                                    Bitmap bitmap = futureTarget.get();
                                    String base64 = ImageUtil.bitmapToBase64String(bitmap);
                                    // Each entry ends with a comma. Example: two pictures give
                                    // "A,B,", and the request later sends "A,B".
                                    mPictureBase64 += base64+",";
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    default:
                        try {
                            // The share image is fetched the same blocking way. On failure
                            // mShareImageBase64 keeps its previous value.
                            FutureTarget<Bitmap> shareImageFutureTarget = Glide.with(mActivity)
                                    .asBitmap()
                                    .load(mShareImage)
                                    .submit(1080,2340);
                            Bitmap shareImageBitmap = shareImageFutureTarget.get();
                            String shareImageBase64 = ImageUtil.bitmapToBase64String(shareImageBitmap);
                            mShareImageBase64 = shareImageBase64;
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                }

                // Sent back to the UI thread because the request reads the EditText and, in its
                // callbacks, changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        params.put("userId",AccountManager.sUserBean.getId());
                        params.put("content",mTextET.getText().toString().trim());
                        switch (mType){
                            case BFriendCircleConstant.PUBLISH_TYPE_NORMAL_INFO:
                                // mVideoId is set only by a successful getAliyunAuth and cleared
                                // when the video is deleted, so its presence decides between a
                                // video post and a picture post.
                                if (!TextUtils.isEmpty(mVideoId)){
                                    params.put("videoId",mVideoId);
                                    params.put("type","1");
                                }else{
                                    // With no encoded pictures the base64Str key is left out
                                    // entirely, not sent empty.
                                    if (!TextUtils.isEmpty(mPictureBase64)){
                                        params.put("base64Str",mPictureBase64.substring(0,mPictureBase64.length()-1));
                                    }
                                }
                                break;
                            default:
                                // The share type goes as a string next to the encoded image and
                                // the shared object's id and title.
                                params.put("shareType",mType+"");
                                params.put("sharePic",mShareImageBase64);
                                params.put("shareId",mShareObjectId);
                                params.put("shareTitle",mShareTitle);
                                break;
                        }
                        if (mSelectLocation != null){
                            if (!TextUtils.isEmpty(mSelectLocation.getCityName())){
                                // The address joins city and place title with a separator.
                                // Longitude and latitude come from the POI's point as decimal
                                // strings.
                                params.put("address",mSelectLocation.getCityName()+"▪"+mSelectLocation.getTitle());
                            }else{
                                params.put("address",mSelectLocation.getCityName()+"▪"+mSelectLocation.getTitle());
                            }
                            params.put("longitude",mSelectLocation.getLatLonPoint().getLongitude()+"");
                            params.put("latitude",mSelectLocation.getLatLonPoint().getLatitude()+"");
                        }
                        params.put("loginToken", AccountManager.sUserBean.getLoginToken());

                        // Ids are joined with commas and no trailing comma. Example: users 7 and 9
                        // give "7,9".
                        if (mRemindUserList.size() > 0){
                            String userIds = "";
                            for (int i = 0; i < mRemindUserList.size(); i++) {
                                if (i < mRemindUserList.size()-1){
                                    userIds += mRemindUserList.get(i).getId()+",";
                                }else{
                                    userIds += mRemindUserList.get(i).getId();
                                }
                            }
                            params.put("userIds",userIds);
                        }

                        //日志中不输出登录凭证
                        Map<String, String> logParams = new HashMap<>(params);
                        logParams.remove("loginToken");
                        LogUtil.e(TAG, logParams.toString());
                        // All parameters are encrypted as one set, including loginToken, before
                        // publishDynamic is called.
                        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                                .publishDynamic(RequestManager.encryptParams(params))
                                .enqueue(new RetrofitCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        LogUtil.e(TAG, result);
                                        CustomDialogUtil.hideProgress();
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            String info = jsonObject.getString("info");
                                            int code = jsonObject.getInt("code");
                                            // Code 0 means success: a toast is shown, an
                                            // UpdateDynamicEvent is posted for any subscribers,
                                            // and the activity finishes.
                                            if (code == 0) {
                                                String data = jsonObject.getString("data");
                                                ToastUtil.showShort(mActivity,getString(R.string.publish_success));
                                                EventBus.getDefault().post(new UpdateDynamicEvent());
                                                finish();
                                            }else{
                                                // Any non-zero code shows the server's info text and
                                                // lets the user try again.
                                                mOperateTV.setClickable(true);
                                                ToastUtil.showShort(mActivity,info);
                                            }
                                        } catch (final JSONException e) {
                                            e.printStackTrace();
                                            LogUtil.e(TAG, e.getMessage());
                                            CustomDialogUtil.hideProgress();
                                            ToastUtil.showShort(mActivity,getString(R.string.data_exception));
                                            mOperateTV.setClickable(true);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        CustomDialogUtil.hideProgress();
                                        LogUtil.e(TAG, error.getMessage());
                                        mOperateTV.setClickable(true);
                                        // Without a connection the error is reported as a network
                                        // problem; otherwise it is shown as a server error.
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
     * All three come from the credential response. Address and auth are used in onUploadStarted,
     * and videoId is sent with the post.
     */
    private String mVideoId;
    private String mUploadAddress;
    private String mUploadAuth;
    /**
     * 视频上传-获取阿里云服务器上传凭证
     */
    private void getAliyunAuth() {
        // The file name serves as both title and fileName in the credential request, and type "1"
        // matches the type sent with a video post.
        File file = new File(mVideoPath);

        Map<String, String> params = new HashMap<>();
        params.put("title", file.getName());
        params.put("fileName", file.getName());
        params.put("type", "1");

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getVideoUploadAuth(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");

                            // On code 0 the credentials are stored before uploadVideo runs,
                            // because the upload callback reads them. The progress dialog stays up
                            // through the upload.
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                mUploadAddress = data.getString("uploadAddress");
                                mUploadAuth = data.getString("uploadAuth");
                                mVideoId = data.getString("videoId");

                                uploadVideo();
                            } else {
                                CustomDialogUtil.hideProgress();
                                ToastUtil.showShort(mActivity, info);
                                mOperateTV.setClickable(true);
                            }
                        } catch (final JSONException e) {
                            CustomDialogUtil.hideProgress();
                            mOperateTV.setClickable(true);
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity,getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Network or server errors also hide the progress dialog here.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, error.getMessage());
                        mOperateTV.setClickable(true);

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }
    //endregion 网络请求

    //删除指定图片
    @Subscribe
    public void onEventMainThread(DeleteSelectPictureEvent event){
        // The position comes from the preview screen, whose list leaves out the add-tile entry;
        // since that entry is last, the indexes match mPictureList.
        mPictureList.remove(event.getPosition());
        // Brings back the add tile when the grid was full. Example: 9 pictures and no "" minus one
        // gives a size of 8, so "" is appended. With 8 pictures plus "", a delete leaves the size
        // at 8 and "" still present, so nothing is added.
        if (mPictureList.size() == MAX_PICTURE_NUM-1 && !mPictureList.contains("")){
            mPictureList.add("");
        }

        mPictureAdapter.notifyDataSetChanged();
    }

    //删除视频
    @Subscribe
    public void onEventMainThread(DeleteSelectVideoEvent event){
        // Only a deletion of the current video clears it. mVideoId is reset as well, so a later
        // publish does not send that id.
        if (event.getVideoPath().equals(mVideoPath)){
            mVideoFL.setVisibility(View.GONE);
            mVideoPath = "";
            mVideoId = "";

            mPictureRV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the object registered in initData, so a finished activity gets no more
        // events.
        EventBus.getDefault().unregister(mActivity);
    }
}
