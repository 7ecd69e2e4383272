/*
 * Shows a set of post pictures and videos full screen in a swipeable pager, with the selected
 * post's text, like state and counts below it. open() hands over the item list through a static
 * field and passes the start index and owner id as extras. initData then builds one page view per
 * item, creating a VodPlayer for each video item. The index mCurrentItem is shared by the page
 * listener, click handler, lifecycle hooks and delete callback, and decides which player runs and
 * which post showDynamicData draws. Like and delete go through encrypted Retrofit requests whose
 * JSON replies edit the shared list before redrawing. EventBus brings in post updates from other
 * screens and carries deletions out.
 */
package com.valsavik.businessfastcircle.ui.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.DynamicBean;
import com.valsavik.businessfastcircle.bean.DynamicBrowserItemBean;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.DeleteDynamicEvent;
import com.valsavik.businessfastcircle.event.UpdateDynamicEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.TimeUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.neliveplayer.playerkit.sdk.PlayerManager;
import com.netease.neliveplayer.playerkit.sdk.VodPlayer;
import com.netease.neliveplayer.playerkit.sdk.model.AutoRetryConfig;
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoBufferStrategy;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceTextureView;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 描述：浏览动态的界面(图片/视频）
 */

public class BrowserDynamicActivity extends BaseActivity {
	private static final String TAG = "BrowserDynamicActivity";
	private TextView mTitleTV;
	private ImageView mDeleteIV;
	/**
	 * Page views kept index-aligned with mDynamicBrowserItemList, so deleting entry i must also
	 * remove view i.
	 */
	private List<View> mViewList = new ArrayList<>();
	private VpAdapter mBrowserDynamicAdapter;
	private PopupWindow mOperatePopupWindow;
	/**
	 * Static list filled by open(). It is assigned by reference, not copied, so deletions made
	 * here remove entries from the list the caller passed in.
	 */
	private static List<DynamicBrowserItemBean> mDynamicBrowserItemList = new ArrayList<>();
	/**
	 * Index of the page on screen. It starts from the "position" extra, and onPageSelected
	 * replaces it only after it has read the old value to stop the previous video.
	 */
	private int mCurrentItem = 0;
	private LinearLayout mBackLL;
	private ViewPager mBrowserDynamicVP;
	private TextView mTextContentTV;
	private TextView mLikeTV;
	private TextView mCommentTV;
	/**
	 * Both like icons get explicit bounds in initView because setCompoundDrawables draws a
	 * drawable at its own bounds, and without them the icon would have zero size.
	 */
	private Drawable mLikeOrangeDrawable;
	private Drawable mLikeWhiteDrawable;
	/**
	 * Owner of the browsed posts; initData compares it with the logged-in user to decide whether
	 * the delete icon appears.
	 */
	private String mUserId;
	private TextView mLikeNumTV;
	private TextView mCommentNumTV;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_browser_dynamic;
	}

	@Override
	public void initView() {
		mBackLL = byId(R.id.ll_layout_top_bar_back);
		mTitleTV = byId(R.id.tv_layout_top_bar_title);
		mDeleteIV = byId(R.id.iv_layout_top_bar_operate);
		// Widens the shared top-bar operate icon to 50dp and stretches it to full bar height, then
		// shows it as a delete button.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDeleteIV.getLayoutParams();
		layoutParams.width = (int) DisplayUtil.dpToPx(mActivity, 50);
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		mDeleteIV.setLayoutParams(layoutParams);
		mDeleteIV.setImageResource(R.drawable.delete);
		mBrowserDynamicVP = byId(R.id.vp_activity_browser_dynamic);
		mTextContentTV = byId(R.id.tv_activity_browser_dynamic_text_content);
		mLikeTV = byId(R.id.tv_activity_browser_dynamic_like);
		mCommentTV = byId(R.id.tv_activity_browser_dynamic_comment);
		mLikeNumTV = byId(R.id.tv_activity_browser_dynamic_like_num);
		mCommentNumTV = byId(R.id.tv_activity_browser_dynamic_comment_num);

		mLikeWhiteDrawable = ContextCompat.getDrawable(mActivity, R.drawable.like_white);
		mLikeWhiteDrawable.setBounds(0, 0, mLikeWhiteDrawable.getIntrinsicWidth(), mLikeWhiteDrawable.getIntrinsicHeight());
		mLikeOrangeDrawable = ContextCompat.getDrawable(mActivity, R.drawable.like_orange);
		mLikeOrangeDrawable.setBounds(0, 0, mLikeOrangeDrawable.getIntrinsicWidth(), mLikeOrangeDrawable.getIntrinsicHeight());
	}

	@Override
	public void initData() {
		// Registers for updateDynamicEvent; onDestroy unregisters the same object.
		EventBus.getDefault().register(mActivity);
		// The player SDK is initialised here before the loop below calls getView, which builds
		// VodPlayers through PlayerManager.
		PlayerManager.init(mActivity, new SDKOptions());
		mUserId = getIntent().getStringExtra("user_id");
		mCurrentItem = getIntent().getIntExtra("position", 0);
		// The delete icon is shown only when the logged-in user's id equals the passed owner id.
		if (AccountManager.sUserBean.getId().equals(mUserId)) {
			mDeleteIV.setVisibility(View.VISIBLE);
		} else {
			mDeleteIV.setVisibility(View.GONE);
		}
		// All pages are built up front, so every video item gets its own VodPlayer now, not when
		// it is first swiped to.
		for (int i = 0; i < mDynamicBrowserItemList.size(); i++) {
			mViewList.add(getView(i));
		}
		// Returning POSITION_NONE makes ViewPager treat every page as changed on
		// notifyDataSetChanged, so after a delete it rebuilds pages from the shortened mViewList
		// instead of keeping the removed view.
		mBrowserDynamicAdapter = new VpAdapter(mViewList) {
			@Override
			public int getItemPosition(@NonNull Object object) {
				return PagerAdapter.POSITION_NONE;
			}
		};
		mBrowserDynamicVP.setAdapter(mBrowserDynamicAdapter);
		mBrowserDynamicVP.setCurrentItem(mCurrentItem);
		// Requires a non-empty list and a start position inside it; otherwise get throws here.
		mTitleTV.setText(TimeUtil.getTimeShow(mDynamicBrowserItemList.get(mCurrentItem).getDynamicBean().getPublishTime()));
		showDynamicData();
	}

	@Override
	public void initEvent() {
		mBackLL.setOnClickListener(this);
		mDeleteIV.setOnClickListener(this);
		mLikeTV.setOnClickListener(this);
		mCommentNumTV.setOnClickListener(this);
		mBrowserDynamicVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				LogUtil.e(TAG, "onPageSelected：" + position);
				// mCurrentItem still holds the old index at this point. The size check covers an
				// old index left past the end of a list that has since shrunk.
				DynamicBrowserItemBean previousDynamicBrowserItemBean = mCurrentItem < mDynamicBrowserItemList.size() ? mDynamicBrowserItemList.get(mCurrentItem) : null;
				DynamicBrowserItemBean currentDynamicBrowserItemBean = mDynamicBrowserItemList.get(position);
				mTitleTV.setText(TimeUtil.getTimeShow(currentDynamicBrowserItemBean.getDynamicBean().getPublishTime()));
				// Stops the video on the page being left and starts the one on the new page, so
				// swiping away from a video halts its playback.
				if (previousDynamicBrowserItemBean != null && previousDynamicBrowserItemBean.getType() == DynamicBrowserItemBean.TYPE_VIDEO) {
					previousDynamicBrowserItemBean.mVodPlayer.stop();
				}
				if (currentDynamicBrowserItemBean.getType() == DynamicBrowserItemBean.TYPE_VIDEO) {
					currentDynamicBrowserItemBean.mVodPlayer.start();
				}
				mCurrentItem = position;
				if (!TextUtils.isEmpty(currentDynamicBrowserItemBean.getDynamicBean().getTextContent())) {
					mTextContentTV.setVisibility(View.VISIBLE);
					mTextContentTV.setText(currentDynamicBrowserItemBean.getDynamicBean().getTextContent());
				} else {
					mTextContentTV.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_layout_top_bar_back:
				finish();
				break;
			case R.id.iv_layout_top_bar_operate:
				// Deletes by post id; deleteDynamic removes every entry whose post has that id,
				// not just this page.
				String id = mDynamicBrowserItemList.get(mCurrentItem).getDynamicBean().getId();
				deleteDynamic(id);
				break;
			case R.id.tv_activity_browser_dynamic_like:
				// The like request is built from the liked flag that showDynamicData last computed
				// for this entry.
				likeDynamic(mDynamicBrowserItemList.get(mCurrentItem));
				break;
			case R.id.tv_activity_browser_dynamic_comment_num:
				DynamicDetailActivity.open(mActivity, mDynamicBrowserItemList.get(mCurrentItem).getDynamicBean());
				break;
			default:
				break;
		}
	}

	private void showDynamicData() {
		// Draws the entry at mCurrentItem, so callers must update that index first.
		DynamicBrowserItemBean dynamicBrowserItemBean = mDynamicBrowserItemList.get(mCurrentItem);
		if (!TextUtils.isEmpty(dynamicBrowserItemBean.getDynamicBean().getTextContent())) {
			mTextContentTV.setVisibility(View.VISIBLE);
			mTextContentTV.setText(dynamicBrowserItemBean.getDynamicBean().getTextContent());
		} else {
			mTextContentTV.setVisibility(View.GONE);
		}
		// The liked flag is recomputed from the liked-user list on each call. Example: liked users
		// [a, b] with current user b gives LIKED, an orange icon, the cancel text and a count of
		// "2".
		dynamicBrowserItemBean.getDynamicBean().setLiked(DynamicBean.NOT_LiKE);
		for (UserBean likeUserBean : dynamicBrowserItemBean.getDynamicBean().getLikedUserList()) {
			if (likeUserBean.getId().equals(AccountManager.sUserBean.getId())) {
				dynamicBrowserItemBean.getDynamicBean().setLiked(DynamicBean.LIKED);
				break;
			}
		}
		switch (dynamicBrowserItemBean.getDynamicBean().getLiked()) {
			case DynamicBean.NOT_LiKE:
				mLikeTV.setCompoundDrawables(mLikeWhiteDrawable, null, null, null);
				mLikeTV.setText(getString(R.string.like));
				break;
			case DynamicBean.LIKED:
				mLikeTV.setCompoundDrawables(mLikeOrangeDrawable, null, null, null);
				mLikeTV.setText(getString(R.string.cancel));
				break;
			default:
				break;
		}
		// The like and comment counts are the sizes of the post's lists, turned into strings by
		// appending "".
		mLikeNumTV.setText(dynamicBrowserItemBean.getDynamicBean().getLikedUserList().size() + "");
		mCommentNumTV.setText(dynamicBrowserItemBean.getDynamicBean().getCommentList().size() + "");
	}

	private View getView(int position) {
		final DynamicBrowserItemBean dynamicBrowserItem = mDynamicBrowserItemList.get(position);
		View contentView;
		// Only picture and video items get a view; any other type returns null.
		switch (dynamicBrowserItem.getType()) {
			case DynamicBrowserItemBean.TYPE_PICTURE:
				ViewGroup.LayoutParams groupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				LinearLayout layout = new LinearLayout(mContext);
				layout.setLayoutParams(groupParams);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				final ImageView pictureIV = new ImageView(mContext);
				pictureIV.setLayoutParams(linearParams);
				pictureIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// PhotoViewAttacher adds zoom and tap handling to the plain ImageView. update() is
				// called once Glide has set the drawable so the attacher measures the real image
				// instead of the empty view.
				final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(pictureIV);
				// If loading fails, the launcher background drawable is shown instead.
				Glide.with(this).load(dynamicBrowserItem.getPictureUrl()).apply(new RequestOptions().error(R.drawable.ic_launcher_background)).into(new DrawableImageViewTarget(pictureIV) {
					@Override
					public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
						super.onResourceReady(drawable, transition);
						photoViewAttacher.update();
					}
				});
				photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float v, float v1) {
					}
				});
				photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// Long press opens the save popup in picture mode with this item's image
						// URL.
						showOperatePopupWindow(false, dynamicBrowserItem.getPictureUrl());
						return false;
					}
				});
				layout.addView(pictureIV);
				contentView = layout;
				break;
			case DynamicBrowserItemBean.TYPE_VIDEO:
				//实例化VodPlayer
				ViewGroup.LayoutParams groupParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				LinearLayout layout2 = new LinearLayout(mContext);
				layout2.setLayoutParams(groupParams2);
				layout2.setOrientation(LinearLayout.VERTICAL);
				layout2.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				final AdvanceTextureView advanceTextureView = new AdvanceTextureView(mActivity);
				advanceTextureView.setLayoutParams(linearParams2);
				VideoOptions options = new VideoOptions();
				// 50 * 1024 * 1024 = 52,428,800 bytes of buffer for each video player.
				options.bufferSize = 50 * 1024 * 1024;
				options.hardwareDecode = false;
				options.bufferStrategy = VideoBufferStrategy.ANTI_JITTER;
				options.loopCount = -1;
				options.isAccurateSeek = true;
				// Each video item gets its own player, which is not started here. Playback begins
				// in onPageSelected, onResume or after a delete.
				VodPlayer vodPlayer = PlayerManager.buildVodPlayer(mActivity, dynamicBrowserItem.getVideoUrl(), options);
				AutoRetryConfig autoRetryConfig = new AutoRetryConfig();
				autoRetryConfig.count = 0;
				autoRetryConfig.delayDefault = 3000;
				autoRetryConfig.retryListener = new NEAutoRetryConfig.OnRetryListener() {
					@Override
					public void onRetry(int type, int extra) {
						ToastUtil.showShort(mActivity, "开始重试，错误类型：" + type + "，附加信息：" + extra);
					}
				};
				vodPlayer.setAutoRetryConfig(autoRetryConfig);
				vodPlayer.registerPlayerObserver(new ShortPlayerObserver(0) {
					@Override
					public void onPrepared(MediaInfo mediaInfo) {
						super.onPrepared(mediaInfo);
					}

					@Override
					public void onError(int i, int i1) {
					}

					@Override
					public void onFirstVideoRendered() {
						// Attaches the texture view to the player again once the first frame has
						// been rendered.
						dynamicBrowserItem.mVodPlayer.setupRenderView(advanceTextureView, VideoScaleMode.FIT);
					}
				}, true);
				// The player is stored on the item so that page changes, lifecycle hooks and
				// deletion can reach it through the shared list. Delete and onDestroy stop it and
				// set it to null.
				dynamicBrowserItem.mVodPlayer = vodPlayer;
				dynamicBrowserItem.mVodPlayer.setupRenderView(advanceTextureView, VideoScaleMode.FIT);
				advanceTextureView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						showOperatePopupWindow(true, dynamicBrowserItem.getVideoUrl());
						return false;
					}
				});
				layout2.addView(advanceTextureView);
				contentView = layout2;
				break;
			default:
				contentView = null;
				break;
		}
		return contentView;
	}

	/**
	 * Runs on the main thread, so the views can be touched directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateDynamicEvent(UpdateDynamicEvent event) {
		LogUtil.e(TAG, "UpdateDynamicEvent：" + event);
		if (event.getDynamicBean() != null) {
			// Copies the liked users and comments into every entry whose post id matches, since
			// one post can back more than one entry.
			for (DynamicBrowserItemBean dynamicBrowserItemBean : mDynamicBrowserItemList) {
				if (dynamicBrowserItemBean.getDynamicBean().getId().equals(event.getDynamicBean().getId())) {
					dynamicBrowserItemBean.getDynamicBean().setLikedUserList(event.getDynamicBean().getLikedUserList());
					dynamicBrowserItemBean.getDynamicBean().setCommentList(event.getDynamicBean().getCommentList());
				}
			}
			// Only the current page is redrawn, and only when the event carries a post.
			showDynamicData();
		}
	}

	/**
	 * 删除整条动态
	 *
	 * @param dynamicId 动态ID
	 */
	private void deleteDynamic(final String dynamicId) {
		// The map is passed through RequestManager.encryptParams before the request is sent.
		Map<String, String> requestParams = new HashMap<>();
		requestParams.put("dynamicId", dynamicId);
		requestParams.put("loginToken", AccountManager.sUserBean.getLoginToken());
		requestParams.put("userId", AccountManager.sUserBean.getId());
		LogUtil.e(TAG, requestParams.toString());
		RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).deleteDynamic(RequestManager.encryptParams(requestParams)).enqueue(new RetrofitCallBack() {
			@Override
			public void onSuccess(String response) {
				DialogUtil.hideProgress();
				LogUtil.e(TAG, response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String info = jsonObject.getString("info");
					int code = jsonObject.getInt("code");
					if (code == 0) {
						// getString throws JSONException when "data" is missing, which sends the
						// reply to the data_exception toast and leaves the list untouched.
						jsonObject.getString("data");
						// The scan restarts at 0 after each removal because later entries shift
						// down. Example: ids [A, B, A] with A deleted become [B, A], then [B], and
						// the loop ends when i passes the end.
						for (int i = 0; i < mDynamicBrowserItemList.size(); ) {
							if (dynamicId.equals(mDynamicBrowserItemList.get(i).getDynamicBean().getId())) {
								// Stops the player before its entry is dropped, so no removed
								// video keeps playing.
								if (mDynamicBrowserItemList.get(i).mVodPlayer != null) {
									mDynamicBrowserItemList.get(i).mVodPlayer.stop();
									mDynamicBrowserItemList.get(i).mVodPlayer = null;
								}
								mDynamicBrowserItemList.remove(i);
								// Removes the same index from the view list to keep both lists
								// aligned.
								mViewList.remove(i);
								i = 0;
							} else {
								i++;
							}
						}
						mBrowserDynamicAdapter.notifyDataSetChanged();
						DeleteDynamicEvent deleteDynamicEvent = new DeleteDynamicEvent();
						deleteDynamicEvent.setDynamicId(dynamicId);
						// Tells other subscribers that the post is gone, so they can drop it too.
						EventBus.getDefault().post(deleteDynamicEvent);
						if (mDynamicBrowserItemList.size() > 0) {
							// The index is read back from the pager after notifyDataSetChanged,
							// because the pager has then moved to a page inside the shorter list.
							mCurrentItem = mBrowserDynamicVP.getCurrentItem();
							DynamicBrowserItemBean currentDynamicBrowserItemBean = mDynamicBrowserItemList.get(mCurrentItem);
							if (currentDynamicBrowserItemBean.getType() == DynamicBrowserItemBean.TYPE_VIDEO) {
								currentDynamicBrowserItemBean.mVodPlayer.start();
							}
							showDynamicData();
							LogUtil.e(TAG, "mCurrentItem：" + mCurrentItem);
						} else {
							// Closes the screen once nothing is left, since everything else needs
							// a current entry.
							finish();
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

	/**
	 * 点赞/取消点赞一条动态
	 *
	 * @param dynamicBrowserItemBean 动态条目
	 */
	private void likeDynamic(final DynamicBrowserItemBean dynamicBrowserItemBean) {
		Map<String, String> requestParams = new HashMap<>();
		requestParams.put("dynamicId", dynamicBrowserItemBean.getDynamicBean().getId());
		requestParams.put("userId", AccountManager.sUserBean.getId());
		// Sends the liked flag from before the toggle as "type".
		requestParams.put("type", dynamicBrowserItemBean.getDynamicBean().getLiked() + "");
		requestParams.put("loginToken", AccountManager.sUserBean.getLoginToken());
		LogUtil.e(TAG, requestParams.toString());
		RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).likeDynamic(RequestManager.encryptParams(requestParams)).enqueue(new RetrofitCallBack() {
			@Override
			public void onSuccess(String response) {
				DialogUtil.hideProgress();
				LogUtil.e(TAG, response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String info = jsonObject.getString("info");
					int code = jsonObject.getInt("code");
					if (code == 0) {
						// As in delete, a missing "data" key throws and ends in the data_exception
						// toast without changing the like state.
						jsonObject.getString("data");
						// On success the local list is edited to the new state instead of being
						// fetched again.
						List<UserBean> likedUserList = dynamicBrowserItemBean.getDynamicBean().getLikedUserList();
						switch (dynamicBrowserItemBean.getDynamicBean().getLiked()) {
							case DynamicBean.NOT_LiKE:
								dynamicBrowserItemBean.getDynamicBean().setLiked(DynamicBean.LIKED);
								// A fresh UserBean holding the current user's id, nickname and
								// avatar stands for this like in the local list.
								UserBean userBean = new UserBean();
								userBean.setId(AccountManager.sUserBean.getId());
								userBean.setNickname(AccountManager.sUserBean.getNickname());
								userBean.setAvatar(AccountManager.sUserBean.getAvatar());
								likedUserList.add(userBean);
								break;
							case DynamicBean.LIKED:
								dynamicBrowserItemBean.getDynamicBean().setLiked(DynamicBean.NOT_LiKE);
								// Removes the first entry with the current user's id. The break
								// straight after remove keeps the for-each loop from advancing
								// over a list it has just changed.
								for (UserBean userBean1 : likedUserList) {
									if (userBean1.getId().equals(AccountManager.sUserBean.getId())) {
										dynamicBrowserItemBean.getDynamicBean().getLikedUserList().remove(userBean1);
										break;
									}
								}
								break;
							default:
								break;
						}
						// showDynamicData recomputes the flag from the edited list, so the icon,
						// text and count follow the list change.
						showDynamicData();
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

	/**
	 * 图片/视频长按操作弹窗
	 */
	private void showOperatePopupWindow(final boolean isVideo, String videoUrl) {
		//如果当前已经显示了，那就关闭
		if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
			mOperatePopupWindow.dismiss();
		} else {
			// Reuses the operate layout with the share option hidden, leaving only save and
			// cancel.
			View shareView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_qrcode_operate, null);
			TextView shareTV = (TextView) shareView.findViewById(R.id.tv_popwindow_qrcode_operate_share);
			TextView saveTV = (TextView) shareView.findViewById(R.id.tv_popwindow_qrcode_operate_save);
			TextView cancelTV = (TextView) shareView.findViewById(R.id.tv_popwindow_qrcode_operate_cancel);
			shareTV.setVisibility(View.GONE);
			saveTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isVideo) {
						// Video save shows a progress dialog, then downloads to a new file named
						// by the current millisecond time with an .mp4 extension under the save
						// root.
						CustomDialogUtil.showProgress(mActivity, getString(R.string.prompt_in_save_video));
						String filePath = Constant.DOWNLOAD_SAVE_ROOT_PATH + File.separator + System.currentTimeMillis() + ".mp4";
						downloadFile(videoUrl, filePath);
					} else {
						// Glide's get() blocks, so the picture is fetched on a new thread at
						// 800x800. Saving and the toast then go back to the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									final Bitmap bitmap = Glide.with((Activity) mActivity)
											.asBitmap()
											.load(videoUrl)
											.into(800, 800)
											.get();
									// If no bitmap comes back and nothing is thrown, no toast
									// appears and the popup stays open.
									if (bitmap != null) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (ImageUtil.saveImageToAlbum(mActivity, bitmap)) {
													ToastUtil.showShort(mActivity, getString(R.string.save_success));
												} else {
													ToastUtil.showShort(mActivity, getString(R.string.picture_save_fail));
												}
												mOperatePopupWindow.dismiss();
											}
										});
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
									// Both failure kinds go through onPictureSaveFailed, which
									// moves back to the UI thread before touching views.
									onPictureSaveFailed();
								} catch (ExecutionException e) {
									e.printStackTrace();
									onPictureSaveFailed();
								}
							}
						}).start();
					}
				}
			});
			cancelTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOperatePopupWindow.dismiss();
				}
			});
			// A new full-screen popup is built each time it opens, and the earlier instance is
			// replaced in the field.
			mOperatePopupWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mOperatePopupWindow.showAtLocation(shareView, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	/**
	 * Called from the picture worker thread, so it posts the toast and dismissal to the UI thread.
	 */
	private void onPictureSaveFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showShort(mActivity, getString(R.string.picture_save_fail));
				mOperatePopupWindow.dismiss();
			}
		});
	}

	/**
	 * 文件下载
	 *
	 * @param url
	 */
	private void downloadFile(String url, final String downloadFilePath) {
		// setup runs before every download so getImpl has an application context to work with.
		FileDownloader.setup(LocalApplication.getInstance());
		// Most listener callbacks only log. Only completed and error change what the user sees.
		FileDownloader.getImpl().create(url).setPath(downloadFilePath).setListener(new FileDownloadListener() {
			@Override
			protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				LogUtil.e(TAG, "pending");
			}

			@Override
			protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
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
			protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
				LogUtil.e(TAG, "retry");
			}

			@Override
			protected void completed(BaseDownloadTask task) {
				LogUtil.e(TAG, "completed");
				//保存到本地相册
				CommonUtil.saveVideoToAlbum(mActivity, new File(downloadFilePath));
				CustomDialogUtil.hideProgress();
				// The popup is closed only after a completed download. The error path below hides
				// the progress dialog and tells the user, leaving the popup open.
				mOperatePopupWindow.dismiss();
				ToastUtil.showShort(mActivity, getString(R.string.save_success));
			}

			@Override
			protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				LogUtil.e(TAG, "paused");
			}

			@Override
			protected void error(BaseDownloadTask task, Throwable e) {
				// Chooses the toast by connectivity: no network gives network_unconnected,
				// otherwise server_error.
				CustomDialogUtil.hideProgress();
				LogUtil.e(TAG, "error：" + e.getMessage());
				if (!NetworkUtil.isConnected()) {
					ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
				} else {
					ToastUtil.showShort(mActivity, getString(R.string.server_error));
				}
			}

			@Override
			protected void warn(BaseDownloadTask task) {
				LogUtil.e(TAG, "warn");
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//同一个Activity的生命周期先执行 onPause() ,然后执行 onStop();而不同Activity的生命周期，会先执行上一个 Activity 的 onPause(),然后执行下一个 Activity 的 onCreate()，onStart()，onResume(),最后执行 onStop()。
		if (mDynamicBrowserItemList.size() > mCurrentItem) {
			DynamicBrowserItemBean previousDynamicBrowserItemBean = mDynamicBrowserItemList.get(mCurrentItem);
			if (previousDynamicBrowserItemBean.getType() == DynamicBrowserItemBean.TYPE_VIDEO) {
				// pause, not stop, so onResume can call start to continue the same player.
				previousDynamicBrowserItemBean.mVodPlayer.pause();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//同一个Activity的生命周期先执行 onPause() ,然后执行 onStop();而不同Activity的生命周期，会先执行上一个 Activity 的 onPause(),然后执行下一个 Activity 的 onCreate()，onStart()，onResume(),最后执行 onStop()。
		DynamicBrowserItemBean currentDynamicBrowserItemBean = mDynamicBrowserItemList.get(mCurrentItem);
		if (currentDynamicBrowserItemBean.getType() == DynamicBrowserItemBean.TYPE_VIDEO) {
			currentDynamicBrowserItemBean.mVodPlayer.start();
		}
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before super.onDestroy so its window is not left attached to a
		// destroyed activity.
		if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
			mOperatePopupWindow.dismiss();
		}
		super.onDestroy();
		// The list is static, so its items outlive this activity. Each player is stopped and its
		// reference cleared so no stale player stays attached to the items.
		for (DynamicBrowserItemBean dynamicBrowserItemBean : mDynamicBrowserItemList) {
			if (dynamicBrowserItemBean.mVodPlayer != null) {
				dynamicBrowserItemBean.mVodPlayer.stop();
				dynamicBrowserItemBean.mVodPlayer = null;
			}
		}
		EventBus.getDefault().unregister(mActivity);
	}

	/**
	 * 打开Activity
	 *
	 * @param activity               Activity
	 * @param dynamicBrowserItemList 图片集合
	 * @param position               当前位置
	 */
	public static void open(Activity activity, List<DynamicBrowserItemBean> dynamicBrowserItemList, int position, String userId) {
		Intent intent = new Intent(activity, BrowserDynamicActivity.class);
		// The list goes through the static field instead of the intent, so it is shared by
		// reference and never serialized. Only the position and owner id travel as extras.
		mDynamicBrowserItemList = dynamicBrowserItemList;
		intent.putExtra("position", position);
		intent.putExtra("user_id", userId);
		activity.startActivity(intent);
	}
}
