/*
 * Shows the signed-in user's friend-circle notifications (comments, likes and reminders on posts)
 * in a RecyclerView. On start it requests the current messages, parses each entry and its embedded
 * post into DynamicMsgBean and DynamicBean objects, and lists them. Tapping the see-earlier text
 * or pulling up for more calls the paged history request, which skips ids already received from
 * the first request and appends the rest. A clear action asks the server to empty the list and
 * then empties it locally. All three requests send userId and loginToken from
 * AccountManager.sUserBean, and every result lands in mDynamicMsgBeanList, the one list the
 * adapter reads.
 */
package com.valsavik.businessfastcircle.ui.friendcircle;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.DynamicBean;
import com.valsavik.businessfastcircle.bean.DynamicCommentBean;
import com.valsavik.businessfastcircle.bean.DynamicMsgBean;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateDynamicEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：动态消息activity
 */
public class BFriendCircleMsgActivity extends BaseActivity {

    /**
     * The class name cut to 23 characters, used as the tag for every LogUtil call here.
     */
    private static final String TAG = "BFriendCircleMsgActivit";

    //数据状态-刷新
    private static final int STATUS_REFRESH = 1;
    //数据状态-加载
    private static final int STATUS_LOAD = 2;

    //数据状态
    private int mDataStatus = STATUS_REFRESH;
    //页数-默认为1
    private int mPage = 1;

    //返回
    private TextView mBackTV;
    /**
     * Tapping it asks the server to clear all messages; the local list is emptied only after the
     * server answers with code 0.
     */
    private TextView mClearEmptyTV;

    //下拉刷新控件
    private SmartRefreshLayout mSmartRefreshLayout;

    //动态消息适配器
    private RecyclerCommonAdapter<DynamicMsgBean> mMsgAdapter;
    /**
     * Its LinearLayoutManager and adapter are attached lazily in showMsgRecycleView the first time
     * data is shown, not here.
     */
    private RecyclerView mMsgRV;

    //查看更多消息
    private TextView mSeeEarlierMsgTV;
    //数据为空
    private View mEmptyView;

    //当前消息列表
    private List<DynamicMsgBean> mCurrentMsgList = new ArrayList<>();
    //动态消息数据列表
    private List<DynamicMsgBean> mDynamicMsgBeanList = new ArrayList<>();

    //初始化控件
    @Override
    public void initView() {
        mBackTV = byId(R.id.tv_activity_bfriend_circle_msg_back);
        mClearEmptyTV = byId(R.id.tv_activity_bfriend_circle_msg_clear_empty);
        mSmartRefreshLayout = byId(R.id.srl_activity_bfriend_circle_msg);
        // Pull-down refresh stays off, and load-more is also off here; getDynamicMsg switches
        // load-more on only after its first successful response, so paging can't start before
        // earlier messages have been asked for once.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setEnableLoadMore(false);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mMsgRV = byId(R.id.rv_activity_bfriend_circle_msg);
        mSeeEarlierMsgTV = byId(R.id.tv_activity_bfriend_circle_see_earlier_msg);
        // Shared no-data layout; showMsgRecycleView makes it visible whenever mDynamicMsgBeanList
        // is empty and hides it otherwise.
        mEmptyView = byId(R.id.layout_no_data);
    }

    //初始化数据
    @Override
    public void initData() {
        // Only the current-messages request runs on start; older pages are fetched on demand
        // through the see-earlier text or load-more.
        getCurrentDynamicMsg();
    }

    //初始化事件监听
    @Override
    public void initEvent() {
        // All three views send their clicks to onClick in this activity, which picks the action by
        // view id.
        mBackTV.setOnClickListener(this);
        mClearEmptyTV.setOnClickListener(this);
        mSeeEarlierMsgTV.setOnClickListener(this);
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts at page 1 and records the mode, so the response callback
                // finishes the refresh header rather than the load-more footer.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getDynamicMsg();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // mPage is advanced before the request and is rolled back when the load fails, so
                // the next pull asks for the same page again.
                mPage++;
                // STATUS_LOAD tells both callbacks of getDynamicMsg to finish the load-more footer
                // and, on failure, to undo the mPage increment above.
                mDataStatus = STATUS_LOAD;
                getDynamicMsg();
            }
        });
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the ids are the three views registered in
        // initEvent.
        switch (v.getId()) {
            case R.id.tv_activity_bfriend_circle_msg_back: {
                finish();
                break;
            }
            case R.id.tv_activity_bfriend_circle_msg_clear_empty: {
                // The list on screen is left untouched until the server confirms the clear.
                clearEmptyDynamicMsg();
                break;
            }
            case R.id.tv_activity_bfriend_circle_see_earlier_msg: {
                // mPage and mDataStatus are left as they are, so the first press requests page 1
                // in the initial STATUS_REFRESH mode. On success the callback hides this text and
                // enables load-more, which handles every later page.
                getDynamicMsg();
                break;
            }
            // Any other id does nothing.
            default:
        }
    }

    //显示消息列表
    private void showMsgRecycleView() {
        // The empty view tracks the display list, e.g. after a clear the list has size 0 and the
        // no-data layout appears.
        if (mDynamicMsgBeanList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // The adapter is built once around the mDynamicMsgBeanList reference and later calls only
        // notify it, so that list must be changed in place (add, addAll, clear) and never
        // reassigned, or the RecyclerView would keep showing the old list.
        if (mMsgAdapter == null) {
            mMsgAdapter = new RecyclerCommonAdapter<DynamicMsgBean>(mActivity, R.layout.item_dynamic_msg, mDynamicMsgBeanList) {
                @Override
                protected void convert(ViewHolder holder, DynamicMsgBean dynamicMsgBean, int position) {
                    // Avatar and nickname come from the user who triggered the message, not from
                    // the post's publisher.
                    Glide.with((Activity) mActivity).load(dynamicMsgBean.getFromUserAvatar()).into(holder.<RoundedImageView>getView(R.id.riv_item_dynamic_msg_avatar));
                    holder.setText(R.id.tv_item_dynamic_msg_nickname, dynamicMsgBean.getFromUserName());
                    TextView operateTV = holder.getView(R.id.tv_item_dynamic_msg_operate);

                    //清除四周drawable和文字，再按消息类型设置
                    operateTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    operateTV.setText("");
                    // A type other than the three handled leaves the operate view with no text and
                    // no icon because of the reset just above.
                    switch (dynamicMsgBean.getType()) {
                        case DynamicMsgBean.TYPE_COMMENT: {  //评论
                            // Only comment messages carry text here; the parsers set
                            // commentContent only for TYPE_COMMENT.
                            operateTV.setText(dynamicMsgBean.getCommentContent());
                            break;
                        }
                        case DynamicMsgBean.TYPE_LIKE_MSG: {  //点赞
                            // A like shows just the heart icon on the left, with the text left
                            // empty by the reset.
                            operateTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_like, 0, 0, 0);
                            break;
                        }
                        case DynamicMsgBean.TYPE_REMIND_MSG: {  //提醒
                            operateTV.setText(getString(R.string.remind_me));
                            break;
                        }
                        default:
                    }
                    // The create time is shown as the raw string the server sent.
                    holder.setText(R.id.tv_item_dynamic_msg_create_time, dynamicMsgBean.getCreateTime());
                    // The post the message refers to, used for the thumbnail and for the tap
                    // target below.
                    DynamicBean dynamicBean = dynamicMsgBean.getDynamicBean();
                    // Thumbnail order: a non-empty video URL wins, showing the video tag and
                    // hiding the text; otherwise the first picture; otherwise the share image or
                    // nothing, with the post text shown. Each branch sets every visibility it
                    // relies on because rows are recycled.
                    if (!TextUtils.isEmpty(dynamicBean.getVideoUrl())) {
                        holder.setVisible(R.id.tv_item_dynamic_msg_text_content, false);
                        holder.setVisible(R.id.iv_item_dynamic_msg_video_tag, true);

                        // The video URL itself is handed to Glide as the thumbnail source.
                        Glide.with((Activity) mActivity).load(dynamicBean.getVideoUrl()).into((ImageView) holder.getView(R.id.iv_item_dynamic_msg_picture));
                    } else {
                        holder.setVisible(R.id.iv_item_dynamic_msg_video_tag, false);
                        // For a post whose pic field was "a.jpg,b.jpg" the list is [a.jpg, b.jpg]
                        // and only a.jpg is loaded here.
                        if (dynamicBean.getPictureList().size() > 0) {
                            holder.setVisible(R.id.tv_item_dynamic_msg_text_content, false);
                            Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(0)).into((ImageView) holder.getView(R.id.iv_item_dynamic_msg_picture));
                        } else {
                            if (!TextUtils.isEmpty(dynamicBean.getShareImage())) {
                                Glide.with((Activity) mActivity).load(dynamicBean.getShareImage()).into((ImageView) holder.getView(R.id.iv_item_dynamic_msg_picture));
                            } else {
                                // Loading null clears whatever image a recycled row last held, so
                                // a text-only post doesn't show another item's picture.
                                Glide.with((Activity) mActivity).load((String) null).into((ImageView) holder.getView(R.id.iv_item_dynamic_msg_picture));
                            }
                            // The text view is shown only in this no-video, no-picture branch; the
                            // other branches hide it.
                            holder.setVisible(R.id.tv_item_dynamic_msg_text_content, true);
                            holder.setText(R.id.tv_item_dynamic_msg_text_content, dynamicBean.getTextContent());
                        }
                    }

                    // The listener is set on every bind, so a reused row always opens the post of
                    // the item it currently shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DynamicDetailActivity.open(mActivity, dynamicMsgBean.getDynamicBean());
                        }
                    });
                }
            };
            // Runs once, together with the adapter's creation; later updates go through
            // notifyDataSetChanged.
            mMsgRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mMsgRV.setAdapter(mMsgAdapter);
        } else {
            mMsgAdapter.notifyDataSetChanged();
        }
    }

    //获取当前最新动态消息
    private void getCurrentDynamicMsg() {
        // This request sends only the user id and token, with no page number.
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());

        LogUtil.e(TAG, "userId=" + map.get("userId"));
        // Parameters pass through RequestManager.encryptParams before being handed to the request;
        // the callback reports success with the raw response string.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getCurrentDynamicMsgList(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // Hides any progress dialog, matching every other callback in this class.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            // The response is an object with code, info and data; info is read
                            // first because it is the toast text when code is not 0.
                            JSONObject json = new JSONObject(response);
                            String info = json.getString("info");
                            JSONObject data = null;
                            int code = json.getInt("code");
                            // Only code 0 is treated as success; any other code just shows the
                            // server's info text.
                            if (code == 0) {
                                // Posted before the payload is parsed, so subscribers hear of it
                                // even if a later entry throws JSONException and nothing is
                                // listed.
                                EventBus.getDefault().post(new UpdateDynamicEvent());

                                data = json.getJSONObject("data");
                                // Each element of dynamicRemindList is one notification with its
                                // post embedded under "dynamic".
                                JSONArray dynamicRemindListJA = data.getJSONArray("dynamicRemindList");
                                for (int i = 0; i < dynamicRemindListJA.length(); i++) {
                                    JSONObject msgJO = dynamicRemindListJA.getJSONObject(i);
                                    DynamicMsgBean dynamicMsgBean = new DynamicMsgBean();
                                    dynamicMsgBean.setId(msgJO.getString("id"));
                                    dynamicMsgBean.setFromUserId(msgJO.getString("userId"));
                                    dynamicMsgBean.setFromUserAvatar(msgJO.getString("headPic"));
                                    dynamicMsgBean.setFromUserName(msgJO.getString("name"));
                                    dynamicMsgBean.setCreateTime(msgJO.getString("createTime"));

                                    // The type decides how the adapter renders the row's operate
                                    // view.
                                    int type = msgJO.getInt("type");
                                    dynamicMsgBean.setType(type);
                                    // Only comment messages read "content" here; for other types
                                    // commentContent is never set.
                                    if (dynamicMsgBean.getType() == DynamicMsgBean.TYPE_COMMENT) {
                                        dynamicMsgBean.setCommentContent(msgJO.getString("content"));
                                    }

                                    // JSONObject.getString throws when a key is missing, so one
                                    // incomplete entry sends the whole response to the
                                    // data_exception toast; entries parsed before it stay in
                                    // mCurrentMsgList but are never copied to the display list.
                                    JSONObject dynamicJO = msgJO.getJSONObject("dynamic");
                                    DynamicBean dynamicBean = new DynamicBean();
                                    dynamicBean.setId(dynamicJO.getString("id"));
                                    dynamicBean.setPublisherId(dynamicJO.getString("userId"));
                                    dynamicBean.setAvatar(dynamicJO.getString("headPic"));
                                    dynamicBean.setPublisherName(dynamicJO.getString("name"));
                                    dynamicBean.setTextContent(dynamicJO.getString("content"));
                                    dynamicBean.setVideoId(dynamicJO.getString("video"));
                                    dynamicBean.setVideoUrl(dynamicJO.getString("videoUrl"));
                                    dynamicBean.setAddress(dynamicJO.getString("address"));
                                    dynamicBean.setLatitude(dynamicJO.getString("latitude"));
                                    dynamicBean.setLongitude(dynamicJO.getString("longitude"));
                                    // Pictures arrive as one comma-separated string, e.g.
                                    // "a.jpg,b.jpg,c.jpg" becomes three list entries.
                                    String picturesStr = dynamicJO.getString("pic");
                                    // An empty pic string skips setPictureList, so the bean keeps
                                    // whatever picture list it was created with.
                                    if (!TextUtils.isEmpty(picturesStr)) {
                                        String[] split = picturesStr.split(",");
                                        // Wrapping Arrays.asList in an ArrayList gives a list that
                                        // can be resized, unlike the fixed-size view over the
                                        // split array.
                                        List<String> pictureList = new ArrayList<>(Arrays.asList(split));
                                        dynamicBean.setPictureList(pictureList);
                                    }
                                    // The server's "declare" field fills the show time, while
                                    // "createTime" fills the publish time.
                                    dynamicBean.setShowTime(dynamicJO.getString("declare"));
                                    dynamicBean.setPublishTime(dynamicJO.getString("createTime"));

                                    List<UserBean> likedUserList = new ArrayList<>();
                                    // Users who liked the post, each with id, avatar and name.
                                    JSONArray givelikesJA = dynamicJO.getJSONArray("givelikes");
                                    for (int j = 0; j < givelikesJA.length(); j++) {
                                        JSONObject likeUserJO = givelikesJA.getJSONObject(j);
                                        UserBean userBean = new UserBean();
                                        userBean.setId(likeUserJO.getString("userId"));
                                        userBean.setAvatar(likeUserJO.getString("headPic"));
                                        userBean.setNickname(likeUserJO.getString("name"));
                                        likedUserList.add(userBean);
                                    }
                                    dynamicBean.setLikedUserList(likedUserList);

                                    List<DynamicCommentBean> commentList = new ArrayList<>();
                                    // Comments on the post; an entry with a non-empty superUserId
                                    // is a reply to that user.
                                    JSONArray commentsJA = dynamicJO.getJSONArray("comments");
                                    for (int j = 0; j < commentsJA.length(); j++) {
                                        JSONObject commentJO = commentsJA.getJSONObject(j);
                                        DynamicCommentBean commentBean = new DynamicCommentBean();
                                        commentBean.setId(commentJO.getString("id"));
                                        commentBean.setFromUserId(commentJO.getString("userId"));
                                        commentBean.setFromUserName(commentJO.getString("name"));
                                        commentBean.setFromUserAvatar(commentJO.getString("headPic"));
                                        // Reply target fields are set only when superUserId is
                                        // non-empty, so a top-level comment leaves them unset.
                                        if (!TextUtils.isEmpty(commentJO.getString("superUserId"))) {
                                            commentBean.setToUserId(commentJO.getString("superUserId"));
                                            commentBean.setToUserName(commentJO.getString("superName"));
                                        }
                                        commentBean.setContent(commentJO.getString("content"));
                                        commentList.add(commentBean);
                                    }
                                    dynamicBean.setCommentList(commentList);

                                    List<UserBean> remindUserList = new ArrayList<>();
                                    // Users reminded in the post; only id and name are provided
                                    // for these.
                                    JSONArray dynamicRemindsJA = dynamicJO.getJSONArray("dynamicReminds");
                                    for (int j = 0; j < dynamicRemindsJA.length(); j++) {
                                        JSONObject remindUserJO = dynamicRemindsJA.getJSONObject(j);
                                        UserBean userBean = new UserBean();
                                        userBean.setId(remindUserJO.getString("userId"));
                                        userBean.setNickname(remindUserJO.getString("name"));
                                        remindUserList.add(userBean);
                                    }
                                    dynamicBean.setRemindUserList(remindUserList);

                                    // Share fields; shareImage is the adapter's last thumbnail
                                    // choice when the post has no video and no pictures.
                                    dynamicBean.setShareType(dynamicJO.getString("shareType"));
                                    dynamicBean.setShareObjectId(dynamicJO.getString("shareId"));
                                    dynamicBean.setShareImage(dynamicJO.getString("sharePic"));
                                    dynamicBean.setShareTitle(dynamicJO.getString("shareTitle"));

                                    dynamicMsgBean.setDynamicBean(dynamicBean);

                                    // mCurrentMsgList is the list inCurrentDynamicMsgList
                                    // searches, so these ids are the ones later pages skip.
                                    mCurrentMsgList.add(dynamicMsgBean);
                                }
                                // Copied into the display list only after every entry parsed, so a
                                // parse error leaves the screen unchanged.
                                mDynamicMsgBeanList.addAll(mCurrentMsgList);
                                showMsgRecycleView();
                            } else {
                                // Non-zero code: the server's info message is shown and nothing is
                                // listed.
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());

                            // Malformed or incomplete JSON ends in a generic data-exception toast
                            // after logging.
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());

                        // A failure while offline gets the network toast; any other failure is
                        // reported as a server error.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    //刷新获取动态消息
    private void getDynamicMsg() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        // The page goes out as its decimal string, e.g. mPage 3 sends curPage "3".
        map.put("curPage", mPage + "");
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());

        // Logs the user id and requested page before sending.
        LogUtil.e(TAG, "userId=" + map.get("userId") + ", curPage=" + map.get("curPage"));
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getDynamicMsgList(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        // The header or footer is finished before parsing, so the spinner stops
                        // even when the body turns out to be malformed.
                        switch (mDataStatus) {
                            case STATUS_REFRESH: {
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            }
                            case STATUS_LOAD: {
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                            }
                            default:
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            String info = json.getString("info");
                            JSONObject data = null;
                            int code = json.getInt("code");
                            if (code == 0) {
                                // After the first successful page the see-earlier text gives way
                                // to pull-up loading for the pages after it.
                                mSeeEarlierMsgTV.setVisibility(View.GONE);  //"查看更早消息"隐藏
                                // Enabled on every success; for the first request this is what
                                // turns pull-up paging on.
                                mSmartRefreshLayout.setEnableLoadMore(true);

                                data = json.getJSONObject("data");
                                JSONArray dynamicRemindListJA = data.getJSONArray("dynamicRemindList");
                                // Entries are appended in server order after those already listed,
                                // so older pages end up at the bottom.
                                for (int i = 0; i < dynamicRemindListJA.length(); i++) {
                                    JSONObject msgJO = dynamicRemindListJA.getJSONObject(i);
                                    DynamicMsgBean dynamicMsgBean = new DynamicMsgBean();
                                    // Only mCurrentMsgList is searched: if the first request
                                    // returned ids 7 and 8 and this page returns 6, 7 and 8, only
                                    // 6 is added.
                                    if (inCurrentDynamicMsgList(msgJO.getString("id"))) {  //已存在此消息，跳过
                                        continue;
                                    }
                                    dynamicMsgBean.setId(msgJO.getString("id"));
                                    dynamicMsgBean.setFromUserId(msgJO.getString("userId"));
                                    dynamicMsgBean.setFromUserAvatar(msgJO.getString("headPic"));
                                    dynamicMsgBean.setFromUserName(msgJO.getString("name"));
                                    dynamicMsgBean.setCreateTime(msgJO.getString("createTime"));

                                    int type = msgJO.getInt("type");
                                    dynamicMsgBean.setType(type);
                                    if (dynamicMsgBean.getType() == DynamicMsgBean.TYPE_COMMENT) {
                                        dynamicMsgBean.setCommentContent(msgJO.getString("content"));
                                    }

                                    JSONObject dynamicJO = msgJO.getJSONObject("dynamic");
                                    DynamicBean dynamicBean = new DynamicBean();
                                    dynamicBean.setId(dynamicJO.getString("id"));
                                    dynamicBean.setPublisherId(dynamicJO.getString("userId"));
                                    dynamicBean.setAvatar(dynamicJO.getString("headPic"));
                                    dynamicBean.setPublisherName(dynamicJO.getString("name"));
                                    dynamicBean.setTextContent(dynamicJO.getString("content"));
                                    dynamicBean.setVideoId(dynamicJO.getString("video"));
                                    dynamicBean.setVideoUrl(dynamicJO.getString("videoUrl"));
                                    dynamicBean.setAddress(dynamicJO.getString("address"));
                                    dynamicBean.setLatitude(dynamicJO.getString("latitude"));
                                    dynamicBean.setLongitude(dynamicJO.getString("longitude"));
                                    String picturesStr = dynamicJO.getString("pic");
                                    if (!TextUtils.isEmpty(picturesStr)) {
                                        String[] split = picturesStr.split(",");
                                        List<String> pictureList = new ArrayList<>(Arrays.asList(split));
                                        dynamicBean.setPictureList(pictureList);
                                    }
                                    dynamicBean.setShowTime(dynamicJO.getString("declare"));
                                    dynamicBean.setPublishTime(dynamicJO.getString("createTime"));

                                    List<UserBean> likedUserList = new ArrayList<>();
                                    JSONArray givelikesJA = dynamicJO.getJSONArray("givelikes");
                                    for (int j = 0; j < givelikesJA.length(); j++) {
                                        JSONObject likeUserJO = givelikesJA.getJSONObject(j);
                                        UserBean userBean = new UserBean();
                                        userBean.setId(likeUserJO.getString("userId"));
                                        userBean.setAvatar(likeUserJO.getString("headPic"));
                                        userBean.setNickname(likeUserJO.getString("name"));
                                        likedUserList.add(userBean);
                                    }
                                    dynamicBean.setLikedUserList(likedUserList);

                                    List<DynamicCommentBean> commentList = new ArrayList<>();
                                    JSONArray commentsJA = dynamicJO.getJSONArray("comments");
                                    for (int j = 0; j < commentsJA.length(); j++) {
                                        JSONObject commentJO = commentsJA.getJSONObject(j);
                                        DynamicCommentBean commentBean = new DynamicCommentBean();
                                        commentBean.setId(commentJO.getString("id"));
                                        commentBean.setFromUserId(commentJO.getString("userId"));
                                        commentBean.setFromUserName(commentJO.getString("name"));
                                        commentBean.setFromUserAvatar(commentJO.getString("headPic"));
                                        if (!TextUtils.isEmpty(commentJO.getString("superUserId"))) {
                                            commentBean.setToUserId(commentJO.getString("superUserId"));
                                            commentBean.setToUserName(commentJO.getString("superName"));
                                        }
                                        commentBean.setContent(commentJO.getString("content"));
                                        commentList.add(commentBean);
                                    }
                                    dynamicBean.setCommentList(commentList);

                                    List<UserBean> remindUserList = new ArrayList<>();
                                    JSONArray dynamicRemindsJA = dynamicJO.getJSONArray("dynamicReminds");
                                    for (int j = 0; j < dynamicRemindsJA.length(); j++) {
                                        JSONObject remindUserJO = dynamicRemindsJA.getJSONObject(j);
                                        UserBean userBean = new UserBean();
                                        userBean.setId(remindUserJO.getString("userId"));
                                        userBean.setNickname(remindUserJO.getString("name"));
                                        remindUserList.add(userBean);
                                    }
                                    dynamicBean.setRemindUserList(remindUserList);

                                    dynamicBean.setShareType(dynamicJO.getString("shareType"));
                                    dynamicBean.setShareObjectId(dynamicJO.getString("shareId"));
                                    dynamicBean.setShareImage(dynamicJO.getString("sharePic"));
                                    dynamicBean.setShareTitle(dynamicJO.getString("shareTitle"));

                                    dynamicMsgBean.setDynamicBean(dynamicBean);

                                    // Appended straight to the display list; page entries are not
                                    // added to mCurrentMsgList, so they don't take part in later
                                    // duplicate checks.
                                    mDynamicMsgBeanList.add(dynamicMsgBean);
                                }
                                // Refreshes the list and the empty view even when every entry on
                                // the page was skipped.
                                showMsgRecycleView();
                            } else {
                                // A rejected load-more puts mPage back, so the next pull asks for
                                // the same page again.
                                if (mDataStatus == STATUS_LOAD) {
                                    mPage--;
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
                    public void onError(Throwable throwable) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());
                        // Same spinner handling as on success, plus the page rollback for a failed
                        // load-more, e.g. a failed request for page 3 leaves mPage at 2.
                        switch (mDataStatus) {
                            case STATUS_REFRESH: {
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            }
                            case STATUS_LOAD: {
                                mSmartRefreshLayout.finishLoadMore();
                                mPage--;
                                break;
                            }
                            default:
                        }
                        // Chooses the toast by whether the device has a connection when the
                        // failure arrives.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    //清空动态消息列表
    private void clearEmptyDynamicMsg() {
        // Clearing is scoped by user id and token only; no message ids are sent.
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .clearEmptyDynamicMsgList(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String info = json.getString("info");
                            String data = null;
                            int code = json.getInt("code");
                            if (code == 0) {
                                data = json.getString("data");
                                // The see-earlier text is hidden so nothing offers older messages
                                // after clearing; mCurrentMsgList is not cleared, so its ids are
                                // still skipped by later pages.
                                mSeeEarlierMsgTV.setVisibility(View.GONE);  //"查看更早消息"隐藏
                                // Cleared in place because the adapter holds this same list
                                // object.
                                mDynamicMsgBeanList.clear();
                                // With the list now empty this shows the no-data layout and tells
                                // the adapter to redraw.
                                showMsgRecycleView();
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

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    //判断消息是否已经存在
    private boolean inCurrentDynamicMsgList(String msgId) {
        // Linear scan comparing ids with equals; it returns true at the first match and false for
        // an empty mCurrentMsgList.
        boolean isExisting = false;
        for (DynamicMsgBean existingMsg :
                mCurrentMsgList) {
            if (existingMsg.getId().equals(msgId)) {
                isExisting = true;
                break;
            }
        }
        return isExisting;
    }

    @Override
    protected int getContentViewId() {
        // The layout holding every view looked up in initView.
        return R.layout.activity_bfriend_circle_msg;
    }
}
