/*
 * Shows a group's QR code card: the team name from the launching intent, a composite avatar built
 * from member thumbnails, and a QR image whose URL comes from a server request. initView must bind
 * the views before initData fills them. initData then starts both the member fetch in
 * showTeamAvatar and the group request in getData. The URL that getData stores in mQRCodeUrl is
 * shared with the save branch of onClick, which downloads that image on a worker thread. The
 * top-bar operate icon toggles a full-screen popup whose save entry captures the whole card view
 * instead of downloading the QR image.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.TeamIconViewAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.inf.ShotCallback;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.valsavik.businessfastcircle.widget.TeamIconView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupQRCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GroupQRCodeActivity";

    /**
     * Intent extra keys written by open() and read back in initData; both sides must use these
     * same constants or the team id and name arrive as null.
     */
    private static final String EXTRA_TEAM_ID = "team_id";
    private static final String EXTRA_TEAM_NAME = "team_name";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mOperateIV;

    private LinearLayout mQRCodeRootLL;
    private LinearLayout mQRCodeLL;
    private TeamIconView mGroupAvatarMIV;
    private TextView mGroupNameTV;
    private ImageView mQrCodeIV;
    private TextView mSaveToLocalTV;

    private String mTeamId;
    private String mTeamName;
    /**
     * Null until getData receives a response with code 0; the save branch in onClick treats null
     * or empty as having no QR code yet.
     */
    private String mQRCodeUrl;

    /**
     * Recreated on each opening in showSelectPopupWindow; the reference is kept so the next tap on
     * the operate icon, or the popup's own entries, can dismiss it.
     */
    private PopupWindow mOperatePopupWindow;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_qr_code;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.team_qr_code_card));
        mOperateIV = byId(R.id.iv_layout_msg_top_bar_operate);
        mOperateIV.setImageResource(R.drawable.msg_set);
        mOperateIV.setVisibility(View.VISIBLE);

        mQRCodeRootLL = byId(R.id.ll_activity_group_qr_code_root);
        mQRCodeLL = byId(R.id.ll_activity_group_qr_code);
        mGroupAvatarMIV = byId(R.id.miv_activity_group_qr_code_avatar);
        mGroupNameTV = byId(R.id.tv_activity_group_qr_code_group_name);
        mQrCodeIV = byId(R.id.iv_activity_group_qr_code);
        mSaveToLocalTV = byId(R.id.iv_activity_group_qr_code_save_local);
    }

    @Override
    public void initData() {
        // A missing extra gives null here, and that null team id then reaches both the member
        // fetch and the groupId request parameter.
        mTeamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        mTeamName = getIntent().getStringExtra(EXTRA_TEAM_NAME);
        mGroupNameTV.setText(mTeamName);
        // Avatar and QR loading do not read each other's results, so they may complete in either
        // order.
        showTeamAvatar();
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.iv_layout_msg_top_bar_operate:
                showSelectPopupWindow();
                break;
            case R.id.iv_activity_group_qr_code_save_local:
                // This branch also covers the time before getData succeeds and any failed or
                // non-zero-code response, since mQRCodeUrl is only assigned on code 0.
                if (TextUtils.isEmpty(mQRCodeUrl)) {
                    ToastUtil.showShort(mActivity, getString(R.string.team_have_no_qrcode));
                } else {
                    // Glide's submit().get() blocks until the bitmap is decoded and must not run
                    // on the main thread, so the download and save run on a new thread and
                    // feedback goes back through runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // Loads the bare QR image from its URL, so the saved picture holds
                                // only the code, not the avatar and name around it.
                                Bitmap bitmap = Glide.with((Activity) mActivity)
                                        .asBitmap()
                                        .load(mQRCodeUrl)
                                        .submit()
                                        .get();
                                final boolean success = ImageUtil.saveImageToAlbum(mActivity, bitmap);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only success gives feedback here. A failed save shows
                                        // no toast; a download exception is reported by the
                                        // catch blocks below.
                                        if (success) {
                                            ToastUtil.showShort(mActivity, getString(R.string.save_success));
                                        }
                                    }
                                });
                            } catch (ExecutionException e) {
                                // A failed download and an interrupted wait both end in the same
                                // failure toast, posted to the main thread by
                                // showSaveFailOnUiThread.
                                e.printStackTrace();
                                showSaveFailOnUiThread();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                showSaveFailOnUiThread();
                            }
                        }
                    }.start();
                }
                break;
        }
    }

    /**
     * Wraps the failure toast in runOnUiThread because its callers run on the worker thread
     * started in onClick.
     */
    private void showSaveFailOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(mActivity, getString(R.string.picture_save_fail));
            }
        });
    }

    /**
     * Requests the group record with the current user id, the team id as groupId and the login
     * token, all passed through RequestManager.encryptParams before sending.
     * AccountManager.sUserBean must already be set, since both user fields are read from it.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("groupId", mTeamId);
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .getGroupById(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject object = new JSONObject(result);
                            // info is read before code is checked, so a response without info
                            // fails with a JSONException and shows the data-exception toast even
                            // when code is 0.
                            String info = object.getString("info");
                            // Only code 0 counts as success; any other code shows the server's
                            // info text and leaves mQRCodeUrl unchanged.
                            if (object.getInt("code") == 0) {
                                JSONObject data = object.getJSONObject("data");
                                JSONObject group = data.getJSONObject("group");
                                // Expects the nesting data.group.qrCode; if any level is missing a
                                // JSONException lands in the catch below with mQRCodeUrl still
                                // unset.
                                mQRCodeUrl = group.getString("qrCode");
                                Glide.with((Activity) mActivity)
                                        .load(mQRCodeUrl)
                                        .into(mQrCodeIV);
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
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());
                        // The message is chosen by current connectivity, not by the throwable:
                        // offline gives the network message, anything else the server-error
                        // message.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Builds the composite group avatar from members' avatar thumbnails in member-list order.
     * Members for whom the provider returns no UserInfo are skipped, so the image count can be
     * smaller than the member count.
     */
    private void showTeamAvatar() {
        final List<String> avatar = new ArrayList<>();
        NimUIKit.getTeamProvider().fetchTeamMemberList(mTeamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                // On failure or an empty member list the adapter and images are never set, and the
                // avatar view stays as the layout defines it.
                if (success && result != null && !result.isEmpty()) {
                    for (TeamMember item : result) {
                        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(item.getAccount());
                        if (userInfo != null) {
                            // Converts each member's avatar URL into a thumbnail URL at
                            // MsgHeadImageView.DEFAULT_AVATAR_THUMB_SIZE.
                            String thumbNosUrl = MsgHeadImageView.makeAvatarThumbNosUrl(userInfo.getAvatar(), MsgHeadImageView.DEFAULT_AVATAR_THUMB_SIZE);
                            avatar.add(thumbNosUrl);
                        }
                    }
                    TeamIconViewAdapter adapter = new TeamIconViewAdapter<String>() {
                        @Override
                        public void onDisplayImage(Context context, ImageView imageView, String data) {
                            // Each thumbnail that fails to load falls back to the default group
                            // avatar drawable.
                            Glide.with(context)
                                    .load(data)
                                    .error(R.drawable.nim_avatar_group)
                                    .into(imageView);
                        }

                        @Override
                        public ImageView generateImageView(Context context) {
                            return super.generateImageView(context); // optional
                        }
                    };
                    mGroupAvatarMIV.setAdapter(adapter);
                    mGroupAvatarMIV.setImagesData(avatar);
                }
            }
        });
    }

    /**
     * Works as a toggle: a tap while the popup shows dismisses it; otherwise a new content view
     * and PopupWindow are built and shown from the top-left corner.
     */
    public void showSelectPopupWindow() {
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View content = mInflater.inflate(R.layout.dialog_qrcode_operate, null);
            TextView shareTV = (TextView) content.findViewById(R.id.tv_popwindow_qrcode_operate_share);
            TextView saveTV = (TextView) content.findViewById(R.id.tv_popwindow_qrcode_operate_save);
            TextView cancelTV = (TextView) content.findViewById(R.id.tv_popwindow_qrcode_operate_cancel);

            /**
             * 分享功能
             */
            shareTV.setVisibility(View.GONE);
            shareTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures mQRCodeRootLL, the card with avatar, name and QR code, rather than
                    // downloading the QR URL, so unlike the save branch in onClick there is no
                    // check on mQRCodeUrl; the save and its toast happen in the callback.
                    ImageUtil.viewShot(mQRCodeRootLL, new ShotCallback() {
                        @Override
                        public void onShotComplete(Bitmap bitmap) {
                            if (ImageUtil.saveImageToAlbum(mActivity, bitmap)) {
                                ToastUtil.showShort(mActivity, getString(R.string.save_success));
                            } else {
                                ToastUtil.showShort(mActivity, getString(R.string.picture_save_fail));
                            }
                        }
                    });
                    // The popup is dismissed right after the shot is requested, without waiting
                    // for onShotComplete.
                    mOperatePopupWindow.dismiss();
                }
            });

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatePopupWindow.dismiss();
                }
            });

            // MATCH_PARENT in both directions makes the popup fill the window it is shown in.
            mOperatePopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mOperatePopupWindow.showAtLocation(content, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Starts this screen with the team id and name as extras; the name is only displayed, while
     * the id drives both the member fetch and the server request.
     */
    public static void open(Activity activity, String teamId, String teamName) {
        Intent intent = new Intent(activity, GroupQRCodeActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        intent.putExtra(EXTRA_TEAM_NAME, teamName);
        activity.startActivity(intent);
    }
}
