/*
 * Lists the user's collected chat messages, fetched page by page from the server and drawn by type
 * (text, picture, video, location, audio), and lets the user open, un-collect or forward them into
 * a chat session. initData registers with EventBus and loads the first page unless the
 * "collect_article" argument is "collect". The pull-to-refresh and load-more listeners set mPage
 * and mDataStatus before calling getData, whose callbacks read both to decide whether to replace
 * or append rows and which spinner to stop. A long press leads through a confirm popup to
 * cancelCollect, which refreshes the list on success. Forwarding builds text and location messages
 * at once, but downloads pictures and videos to a local file first and builds the message when the
 * download completes; each message is handed on through sendMessage as a SendMessageEvent.
 */
package com.valsavik.businessfastcircle.ui.mine.collect;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.CollectBean;
import com.valsavik.businessfastcircle.event.DeleteCollectEvent;
import com.valsavik.businessfastcircle.event.SendMessageEvent;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.VideoPreviewActivity;
import com.valsavik.businessfastcircle.ui.search.BaseSearchFragment;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.TimeUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.VideoMessageHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The keyword from BaseSearchFragment only switches between the empty layout and a full refresh;
 * getData never sends it, so the server list is not filtered by it.
 */
public class CollectMsgFragment extends BaseSearchFragment {

    private static final String TAG = "CollectMsgFragment";

    public static final int OPERATE_IN_DETAIL = 0;
    public static final int OPERATE_SEND_MSG = 1;

    public static final String EXTRA_OPERATE_TYPE = "operate_type";
    public static final String EXTRA_SESSION_ID = "session_id";
    public static final String EXTRA_SESSION_TYPE = "session_type";

    /**
     * Passed to downloadFile and checked again in its completed callback, to choose between
     * building an image message and handing the file to the video helper.
     */
    private static final int TYPE_DOWNLOAD_PICTURE = 0;
    private static final int TYPE_DOWNLOAD_VIDEO = 1;

    private int mOperateType;
    /**
     * The target session of every message built here, and the source of the name and avatar shown
     * in the send popup.
     */
    private String mSessionId;
    private SessionTypeEnum mSessionType;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * One field serves both popups. While either popup is showing, a call to either show method
     * only dismisses it. sendMessage and the video callback also dismiss it.
     */
    private PopupWindow mTipPopupWindow;
    /**
     * Read from the "collect_article" argument. The value "collect" means the screen starts on the
     * empty layout and loads nothing until a non-empty keyword arrives.
     */
    private String mFromCollect;
    private String mLocationContent;
    /**
     * These hold what convert parsed from a location row. Since the fields are shared, they carry
     * the values of whichever location row was bound last. The "0" defaults let Double.parseDouble
     * succeed even before any location row has been bound.
     */
    private String mLat;
    private String mLng;
    private String mAuidoContent;
    private String mAudioUrl;
    private String mAudioTime;
    private String mAddress;
    /**
     * The target of the most recent download, set by the confirm click before downloadFile runs.
     * The video callback deletes the file at this path.
     */
    private String mFilePath;

    //下拉刷新加载更多参数
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    /**
     * Read by both getData callbacks. STATUS_REFRESH clears the list and stops the refresh
     * spinner; STATUS_LOAD appends rows and stops the load-more spinner.
     */
    private int mDataStatus;
    /**
     * A 1-based page number, sent as curPage. Load-more increments it before the request and
     * decrements it again when the request fails, so the same page is asked for next time.
     */
    private int mPage;

    /**
     * Handed to the adapter once, in showRecycleView. Later changes must go into this same list
     * and be followed by notifyDataSetChanged, so the field must not be reassigned.
     */
    private List<CollectBean> mOtherList;

    private RecyclerCommonAdapter<CollectBean> mOtherAdapter;

    private RecyclerView mOtherRV;
    private View mNoResultLayout;

    /**
     * These defaults make the first request ask for page 1 as a refresh. The empty strings and "0"
     * coordinates are what the send popup shows before any row has been parsed.
     */
    public CollectMsgFragment() {
        mDataStatus = STATUS_REFRESH;
        mPage = 1;
        mOtherList = new ArrayList<>();
        mLocationContent = "";
        mLat = "0";
        mLng = "0";
        mAddress = "";
        mAuidoContent = "";
        mAudioUrl = "";
        mAudioTime = "";
    }

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_collect_other;
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = byId(R.id.srl_fragment_collect_other);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mOtherRV = byId(R.id.rv_fragment_collect_other);
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // Paired with unregister in onDestroy. EventBus throws when the same object registers
        // twice, so initData must not run again before onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // The arguments must contain "collect_article". A missing value leaves mFromCollect null,
        // and the equals call below would then fail.
        mFromCollect = bundle.getString("collect_article");
        if (!mFromCollect.equals("collect")) {
            // Both getData callbacks hide this progress dialog, on success and on error.
            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
            getData();
        } else {
            mNoResultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新
                mPage = 1;
                // Both values must be set before getData runs, because its callbacks read
                // mDataStatus to decide whether to clear the list and which spinner to finish.
                mDataStatus = STATUS_REFRESH;
                // In "collect" mode an empty keyword shows the empty layout and sends no request.
                // The spinner started by the pull is finished at once.
                if (mFromCollect.equals("collect") && TextUtils.isEmpty(mKeyword)) {
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    getData();
                }
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //加载更多
                mPage += 1;
                mDataStatus = STATUS_LOAD;
                if (mFromCollect.equals("collect") && TextUtils.isEmpty(mKeyword)) {
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    // Undoes the increment above, because no request is made. For example, a list
                    // sitting on page 3 goes to 4 and straight back to 3, so the next real
                    // load-more asks for page 4.
                    mPage -= 1;
                    mSmartRefreshLayout.finishLoadMore();
                } else {
                    getData();
                }
            }
        });
    }

    /**
     * 获取消息收藏信息
     */
    private void getData() {
        // Builds userId, curPage and loginToken, encrypts the map with
        // RequestManager.encryptParams and queues the request. Results arrive in the
        // RetrofitCallBack below, which fills mOtherList and calls showRecycleView.
        Map<String, String> params = new HashMap<>();
        if (AccountManager.sUserBean != null) {
            params.put("userId", AccountManager.sUserBean.getId());
        }
        // Sent as a decimal string. After a refresh and three load-mores, this is "4".
        params.put("curPage", mPage + "");
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .getMySmsCollect(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // The dialog is hidden before the isAdded check, so it still closes when
                        // the fragment has gone.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        // An answer that arrives after the user has left the collection is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // Ends whichever spinner belongs to the request kind recorded in
                        // mDataStatus when getData was called.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                            default:
                                break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            // A code of 0 means success. Any other code shows the server's info
                            // text as a toast and leaves the list unchanged.
                            if (status == 0) {
                                if (mDataStatus == STATUS_REFRESH) {
                                    // A refresh replaces the whole list with page 1. A load-more
                                    // keeps the earlier rows and appends this page after them.
                                    mOtherList.clear();
                                }
                                jsonObject = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = jsonObject.getJSONArray("smsCollectList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    CollectBean collectBean = new CollectBean();
                                    // smsId is stored as id and the record's own "id" as postId. A
                                    // long press passes postId to cancelCollect.
                                    collectBean.setId(jsonObject.getString("smsId"));
                                    collectBean.setPostId(jsonObject.getString("id"));
                                    // The type chooses the row layout in convert. fromUserName and
                                    // createtime are joined into the row's name-and-time line.
                                    collectBean.setType(jsonObject.getInt("type"));
                                    collectBean.setCreateTime(jsonObject.getString("createtime"));
                                    collectBean.setUserName(jsonObject.getString("fromUserName"));
                                    collectBean.setContent(jsonObject.getString("content"));
                                    mOtherList.add(collectBean);
                                }
                                // Called only after every row has been added, so the empty-layout
                                // check sees the final list size.
                                showRecycleView();
                            } else {
                                // A rejected load-more rolls the page back: mPage 3 becomes 2, and
                                // the next load-more asks for 3 again.
                                if (mDataStatus == STATUS_LOAD) {
                                    mPage -= 1;
                                }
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
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // An answer that arrives after the user has left the collection is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // Same rollback as the rejected-code path, done before the spinner is
                        // stopped.
                        if (mDataStatus == STATUS_LOAD) {
                            mPage -= 1;
                        }
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                            default:
                                break;
                        }
                        // The toast text depends on whether the device is offline at the moment of
                        // the error.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 取消消息收藏
     */
    private void cancelCollect(String id) {
        // The id is the postId of the row that was long-pressed. AccountManager.sUserBean must be
        // set, because its id and token are read directly.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .deleteCollect(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            if (status == 0) {
                                // On success UpdateUserInfoEvent is posted for other screens, then
                                // the list is refreshed again from the first page.
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                mSmartRefreshLayout.autoRefresh();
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
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 显示消息收藏列表
     */
    private void showRecycleView() {
        // Re-checked on every call, so the empty layout also comes back when a refresh returns no
        // rows.
        if (mOtherList.size() > 0) {
            mNoResultLayout.setVisibility(View.GONE);
        } else {
            mNoResultLayout.setVisibility(View.VISIBLE);
        }
        // The adapter is built once over mOtherList with a vertical LinearLayoutManager. Later
        // calls only notify it, because it already holds the same list.
        if (mOtherAdapter == null) {
            mOtherAdapter = new RecyclerCommonAdapter<CollectBean>(mActivity, R.layout.item_favorites, mOtherList) {
                @Override
                protected void convert(ViewHolder holder, final CollectBean collectBean, int position) {
                    View textLayout = holder.getView(R.id.item_favorites_text);
                    View pictureLayout = holder.getView(R.id.item_favorites_picture);
                    View videoLayout = holder.getView(R.id.item_favorites_video);
                    View locationLayout = holder.getView(R.id.item_favorites_location);
                    View audioLayout = holder.getView(R.id.item_favorites_audio);
                    // Each listed case sets all five sub-layouts explicitly, because a recycled
                    // holder keeps the visibility from its previous row.
                    switch (collectBean.getType()) {
                        case CollectBean.TYPE_TEXT:
                        case CollectBean.TYPE_GROUP_TEXT:
                            textLayout.setVisibility(View.VISIBLE);
                            pictureLayout.setVisibility(View.GONE);
                            videoLayout.setVisibility(View.GONE);
                            locationLayout.setVisibility(View.GONE);
                            audioLayout.setVisibility(View.GONE);
                            holder.setText(R.id.item_favorites_text, collectBean.getContent() + "");
                            break;
                        case CollectBean.TYPE_PICTURE:
                        case CollectBean.TYPE_GROUP_PICTURE:
                            textLayout.setVisibility(View.GONE);
                            pictureLayout.setVisibility(View.VISIBLE);
                            videoLayout.setVisibility(View.GONE);
                            locationLayout.setVisibility(View.GONE);
                            audioLayout.setVisibility(View.GONE);
                            // For picture and video rows, the content string is passed to Glide as
                            // the image source. Video rows load it into the thumbnail view, not
                            // the picture view.
                            Glide.with(mActivity).load(collectBean.getContent())
                                    .into((RoundedImageView) holder.getView(R.id.item_favorites_picture));
                            break;
                        case CollectBean.TYPE_VIDEO:
                        case CollectBean.TYPE_GROUP_VIDEO:
                            textLayout.setVisibility(View.GONE);
                            pictureLayout.setVisibility(View.GONE);
                            videoLayout.setVisibility(View.VISIBLE);
                            locationLayout.setVisibility(View.GONE);
                            audioLayout.setVisibility(View.GONE);
                            Glide.with(mActivity).load(collectBean.getContent())
                                    .into((RoundedImageView) holder.getView(R.id.riv_favorites_video));
                            break;
                        case CollectBean.TYPE_GROUP_LOCATION:
                            textLayout.setVisibility(View.GONE);
                            pictureLayout.setVisibility(View.GONE);
                            videoLayout.setVisibility(View.GONE);
                            locationLayout.setVisibility(View.VISIBLE);
                            audioLayout.setVisibility(View.GONE);
                            // The content is split on commas, and a result with fewer than three
                            // parts keeps the previous field values. For example, "120.1,30.2,Main
                            // St" gives mLng "120.1", mLat "30.2" and mAddress "Main St".
                            mLocationContent = collectBean.getContent();
                            String[] locations = mLocationContent.split(",");
                            if (locations.length > 2) {
                                mLng = locations[0];
                                mLat = locations[1];
                                mAddress = locations[2];
                            }
                            holder.setText(R.id.tv_item_favorites_location_address, mAddress);
                            break;
                        case CollectBean.TYPE_AUDIO:
                        case CollectBean.TYPE_GROUP_AUDIO:
                            textLayout.setVisibility(View.GONE);
                            pictureLayout.setVisibility(View.GONE);
                            videoLayout.setVisibility(View.GONE);
                            locationLayout.setVisibility(View.GONE);
                            audioLayout.setVisibility(View.VISIBLE);
                            // The content must be "url,number", with an integer after the first
                            // comma. That integer is passed to TimeUtil.milliSecondToTime2 for the
                            // length label; for example, "a.aac,5000" gives mAudioTime "5000".
                            mAuidoContent = collectBean.getContent();
                            String[] audios = mAuidoContent.split(",");
                            mAudioUrl = audios[0];
                            mAudioTime = audios[1];
                            holder.setText(R.id.tv_item_favorites_audio_time,
                                    TimeUtil.milliSecondToTime2(Integer.parseInt(mAudioTime)));
                            break;
                        default:
                            break;
                    }
                    holder.setText(R.id.tv_item_favorites_nickname_time,
                            collectBean.getUserName() + "  " + collectBean.getCreateTime());
                    // A new listener is set on each bind, capturing this row's final collectBean,
                    // so a recycled view always acts on its current row.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Location rows open the map from their own content, not from the
                            // shared mLng, mLat and mAddress fields. Every other type opens
                            // FavoritesDetailActivity.
                            if (collectBean.getType() == CollectBean.TYPE_GROUP_LOCATION) {
                                // content is "lng,lat,address"
                                String[] locations = collectBean.getContent().split(",");
                                // When no location provider is registered or the content has fewer
                                // than three parts, the click does nothing.
                                if (NimUIKitImpl.getLocationProvider() != null &&
                                        locations.length > 2) {
                                    NimUIKitImpl.getLocationProvider()
                                            .openMap(mActivity,
                                                    Double.parseDouble(locations[0]),
                                                    Double.parseDouble(locations[1]),
                                                    locations[2]);
                                }
                            } else {
                                FavoritesDetailActivity.open(mActivity, collectBean);
                            }
                        }
                    });
                    holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning true consumes the long press, so the plain click listener
                            // does not also fire.
                            showTipPopupWindow(collectBean.getPostId());
                            return true;
                        }
                    });
                }
            };
            mOtherRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mOtherRV.setAdapter(mOtherAdapter);
        } else {
            mOtherAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择发送方式弹窗
     */
    private void showSendPopupWindow(final CollectBean collectBean) {
        // Called while a popup is showing, this only dismisses that popup. Otherwise it builds a
        // full-screen popup that previews the item for mSessionId.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_favorites_send, null);
            MsgHeadImageView avatar = view.findViewById(R.id.miv_popwindow_favorites_send_avatar);
            TextView name = view.findViewById(R.id.tv_popwindow_favorites_send_name);
            RoundedImageView cover = view.findViewById(R.id.riv_popwindow_favorites_cover);
            final TextView text = view.findViewById(R.id.tv_popwindow_favorites_text);
            TextView cancel = view.findViewById(R.id.tv_popwindow_favorites_send_cancel);
            TextView confirm = view.findViewById(R.id.tv_popwindow_favorites_send_confirm);
            name.setText(UserInfoHelper.getUserTitleName(mSessionId, mSessionType));
            // P2P sessions show the buddy avatar and Team sessions show the team icon. For any
            // other session type, the avatar and cover are left unloaded.
            if (mSessionType == SessionTypeEnum.P2P) {
                avatar.loadBuddyAvatar(mSessionId);
                Glide.with(mActivity).load(collectBean.getContent()).into(cover);
            } else if (mSessionType == SessionTypeEnum.Team) {
                avatar.loadTeamIconByTeam(NimUIKit.getTeamProvider().getTeamById(mSessionId));
                Glide.with(mActivity).load(collectBean.getContent()).into(cover);
            }
            // Text items show only the text. Location items show the shared mAddress with a fixed
            // drawable, which replaces the cover load above. Every other type shows only the
            // cover.
            switch (collectBean.getType()) {
                case CollectBean.TYPE_TEXT:
                case CollectBean.TYPE_GROUP_TEXT:
                    text.setVisibility(View.VISIBLE);
                    cover.setVisibility(View.GONE);
                    text.setText(collectBean.getContent());
                    break;
                case CollectBean.TYPE_GROUP_LOCATION:
                    text.setVisibility(View.VISIBLE);
                    cover.setVisibility(View.VISIBLE);
                    text.setText(mAddress);
                    Glide.with(mActivity).load(R.drawable.favorites_location).into(cover);
                    break;
                default:
                    text.setVisibility(View.GONE);
                    cover.setVisibility(View.VISIBLE);
                    break;
            }
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (collectBean.getType()) {
                        case CollectBean.TYPE_VIDEO:
                        case CollectBean.TYPE_GROUP_VIDEO:
                            VideoPreviewActivity.open(mActivity, "", false);
                            break;
                        default:
                            break;
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipPopupWindow.dismiss();
                }
            });
            // Text and location are sent at once. Pictures and videos are downloaded first and
            // sent when the download completes, with the popup still open. Audio is refused with a
            // toast.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (collectBean.getType()) {
                        case CollectBean.TYPE_TEXT:
                        case CollectBean.TYPE_GROUP_TEXT:
                            IMMessage message = MessageBuilder.createTextMessage(mSessionId, mSessionType, collectBean.getContent());
                            sendMessage(message);
                            break;
                        case CollectBean.TYPE_PICTURE:
                        case CollectBean.TYPE_GROUP_PICTURE:
                            // The file is named after the current milliseconds under
                            // Constant.DOWNLOAD_SAVE_ROOT_PATH, so each download normally gets its
                            // own file.
                            mFilePath = Constant.DOWNLOAD_SAVE_ROOT_PATH + File.separator + System.currentTimeMillis() + ".jpg";
                            // This uncancelable dialog is closed only by downloadFile's completed
                            // or error callback.
                            DialogUtil.showUnCancelableProgress(mActivity, getString(R.string.prompt_in_download_file));
                            downloadFile(collectBean.getContent(), mFilePath, TYPE_DOWNLOAD_PICTURE);
                            break;
                        case CollectBean.TYPE_VIDEO:
                        case CollectBean.TYPE_GROUP_VIDEO:
                            mFilePath = Constant.DOWNLOAD_SAVE_ROOT_PATH + File.separator + System.currentTimeMillis() + ".mp4";
                            DialogUtil.showUnCancelableProgress(mActivity, getString(R.string.prompt_in_download_file));
                            downloadFile(collectBean.getContent(), mFilePath, TYPE_DOWNLOAD_VIDEO);
                            break;
                        case CollectBean.TYPE_GROUP_LOCATION:
                            // Uses the shared mLat and mLng, latitude first, so the values come
                            // from the last bound location row.
                            IMMessage messageLocation = MessageBuilder.createLocationMessage(mSessionId, mSessionType,
                                    Double.parseDouble(mLat), Double.parseDouble(mLng), mAddress);
                            sendMessage(messageLocation);
                            break;
                        case CollectBean.TYPE_AUDIO:
                        case CollectBean.TYPE_GROUP_AUDIO:
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_audio_msg_can_not_forward));
                            break;
                        default:
                            break;
                    }
                }
            });
            // MATCH_PARENT in both directions makes the popup cover the whole screen.
            mTipPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            mTipPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 提示操作两个按钮弹窗
     */
    private void showTipPopupWindow(final String id) {
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            final View view = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
            final TextView prompt = view.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            final TextView operateOne = view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            final TextView operateTwo = view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            operateOne.setText(R.string.cancel);
            operateTwo.setText(R.string.confirm);
            operateTwo.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
            prompt.setText(R.string.confirm_cancel_collect_msg);
            operateOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipPopupWindow.dismiss();
                }
            });
            operateTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is asynchronous, so the popup closes at once. The list refreshes
                    // later, when cancelCollect succeeds.
                    cancelCollect(id);
                    mTipPopupWindow.dismiss();
                }
            });
            mTipPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            mTipPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    private void downloadFile(final String urlPath, final String filePath,
                              final int downloadType) {
        // setup is called with mApp on every download, before getImpl, so the downloader is ready
        // even for the first call.
        FileDownloader.setup(mApp);
        // Only completed and error act on the result. The other callbacks only log.
        FileDownloader.getImpl().create(urlPath)
                .setPath(filePath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "pending");
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue,
                                             int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "connected");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "progress");
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        LogUtil.e(TAG, "blockComplete");
                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes,
                                         int soFarBytes) {
                        LogUtil.e(TAG, "retry");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The dialog is hidden first, whatever the type. Pictures become an image
                        // message at once; videos go on to the video helper.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, "completed");
                        switch (downloadType) {
                            case TYPE_DOWNLOAD_PICTURE:
                                File mFile = new File(filePath);
                                IMMessage message = MessageBuilder.createImageMessage(mSessionId, mSessionType, mFile, mFile.getName());
                                Map<String, Object> pictureMap = new HashMap<>();
                                // The message's local extension records that the temporary
                                // download should be deleted, and where it is.
                                pictureMap.put("need_delete_file", true);
                                pictureMap.put("delete_file_path", filePath);
                                message.setLocalExtension(pictureMap);
                                sendMessage(message);
                                break;
                            case TYPE_DOWNLOAD_VIDEO:
                                // 回填视频路径
                                videoHelper().onGetLocalVideoResult(filePath);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // A failed download only closes the dialog. The popup stays open and the
                        // user sees no toast.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, "task");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        LogUtil.e(TAG, "warn");
                    }
                }).start();
    }

    private void initVideoMessageHelper() {
        // onVideoPicked reads the duration and frame size through a MediaPlayer, builds the video
        // message with the same delete-on-send extension used for pictures, and sends it.
        videoMessageHelper = new VideoMessageHelper(mActivity,
                new VideoMessageHelper.VideoMessageHelperListener() {
                    @Override
                    public void onVideoPicked(File file, String path) {
                        LogUtil.e(TAG, "onVideoPicked：" + file);

                        MediaPlayer player = getVideoMediaPlayer(file);
                        // When the player cannot be created, duration, height and width are all
                        // sent as 0.
                        long duration = player == null ? 0 : player.getDuration();
                        int height = player == null ? 0 : player.getVideoHeight();
                        int width = player == null ? 0 : player.getVideoWidth();
                        if (player != null) {
                            player.release();
                        }

                        IMMessage message = MessageBuilder.createVideoMessage(mSessionId, mSessionType, file, duration, width, height, path);
                        Map<String, Object> map = new HashMap<>();
                        map.put("need_delete_file", true);
                        map.put("delete_file_path", file.getAbsolutePath());
                        message.setLocalExtension(map);
                        // Removes the file at mFilePath, which the confirm click set. The message
                        // itself refers to file, whose path is in the extension.
                        FileUtil.delete(mFilePath);
                        sendMessage(message);
                        if (mTipPopupWindow != null) {
                            mTipPopupWindow.dismiss();
                        }
                    }
                });
    }

    private MediaPlayer getVideoMediaPlayer(File videoFile) {
        try {
            // MediaPlayer.create returns null when it cannot open the file, and thrown exceptions
            // are also turned into null, so callers must check for null.
            return MediaPlayer.create(mActivity, Uri.fromFile(videoFile));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private transient VideoMessageHelper videoMessageHelper;

    /**
     * Creates the helper on first use and reuses it afterwards, so every video download shares one
     * listener.
     */
    private VideoMessageHelper videoHelper() {
        if (videoMessageHelper == null) {
            initVideoMessageHelper();
        }

        return videoMessageHelper;
    }

    /**
     * Posts the message as a SendMessageEvent, then closes the popup and shows a success toast
     * right away, before any delivery result exists. mTipPopupWindow must be non-null, which holds
     * for every caller here because each one starts from a popup.
     */
    private void sendMessage(IMMessage message) {
        SendMessageEvent sendMessageEvent = new SendMessageEvent();
        sendMessageEvent.setIMMessage(message);
        EventBus.getDefault().post(sendMessageEvent);
        mTipPopupWindow.dismiss();
        ToastUtil.showShort(mActivity, getString(R.string.send_success));
    }

    @Override
    protected void updateKeyword(String keyword) {
        // An empty keyword only shows the empty layout, without clearing the list or sending a
        // request. A non-empty keyword triggers autoRefresh, which reloads from page 1.
        mKeyword = keyword;
        if (TextUtils.isEmpty(mKeyword)) {
            mNoResultLayout.setVisibility(View.VISIBLE);
        } else {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(UpdateCollectEvent updateCollectEvent) {
        // Runs on the main thread because autoRefresh touches views. It reloads from the first
        // page.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * FavoritesDetailActivity deleted a favorite: the list reloads without it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteCollectEvent(DeleteCollectEvent deleteCollectEvent) {
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in initData, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
