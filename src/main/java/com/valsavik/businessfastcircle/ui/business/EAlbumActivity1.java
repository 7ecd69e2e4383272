/*
 * Shows one shop's electronic albums in a two-column grid, loaded page by page from the server
 * into mEAlbumList. initData and the refresh and load-more listeners set mPage and mDataStatus,
 * then call getData. Its callback replaces or extends the list and calls showEAlbumRecycleView,
 * which builds the adapter once and afterwards only notifies it. Like and collect taps each send
 * their own request, and on success they change the bean in the list and redraw the grid rather
 * than reloading it. The share popup builds a thumbnail from the first album's cover on a worker
 * thread and passes a share link to WechatUtil.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.event.UpdateBusinessCenterReadEvent;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up in initView, the shop id is read and the first page requested in initData,
 * and listeners are attached in initEvent; getData relies on mShopId having been read already.
 */
public class EAlbumActivity1 extends BaseActivity{

	private final static String TAG = "EAlbumActivity1";
	/**
	 * Page size sent as pageCount with every list request; mPage counts pages of this size
	 * starting at 1.
	 */
	private static final int ONE_PAGE_COUNT = 60;
	/**
	 * Marks which refresh-layout action is in flight. The response handlers use it to pick
	 * finishRefresh or finishLoadMore, to clear the list only on refresh, and to move mPage back
	 * only after a failed load-more.
	 */
	private static final int STATUS_REFRESH = 1;
	private static final int STATUS_LOAD = 2;

	private LinearLayout mBackLL;
	private TextView mTitleTV;

	private SmartRefreshLayout mSmartRefreshLayout;
	private RecyclerView mEAlbumRV;
	private View mEmptyView;
	private RecyclerCommonAdapter<EAlbumBean> mEAlbumAdapter;
	private View mNoResultLayout;
	/**
	 * Both like icons get bounds in initView because setCompoundDrawables draws a drawable at the
	 * bounds it already has.
	 */
	private Drawable mZanBlue;
	private Drawable mZanGray;
	/**
	 * Kept so that a second tap on share dismisses the open popup instead of stacking another one.
	 */
	private PopupWindow mSharePopupWindow;
	
	private String mShopId;
	/**
	 * Starts as STATUS_REFRESH so the first load from initData clears the list and finishes the
	 * refresh indicator.
	 */
	private int mDataStatus = STATUS_REFRESH;
	/**
	 * 1-based page number: reset to 1 on pull-to-refresh and raised by one before each load-more
	 * request.
	 */
	private int mPage = 1;
	/**
	 * Backing list for the grid. getData clears and refills it, like and collect responses change
	 * its beans, and the share handlers read its first cover.
	 */
	private List<EAlbumBean> mEAlbumList = new ArrayList<>();
	
	/**
	 * Starts this screen with the shop id stored under "shop_id", the same key initData reads
	 * back.
	 */
	public static void open(Activity activity, String shopId){
		Intent intent = new Intent(activity, EAlbumActivity1.class);
		intent.putExtra("shop_id", shopId);
		activity.startActivity(intent);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_ealbum_1;
	}

	@Override
	public void initView() {
		mBackLL = byId(R.id.ll_layout_top_bar_back);
		mTitleTV = byId(R.id.tv_layout_top_bar_title);
		mTitleTV.setText(getString(R.string.e_album));
		
		mSmartRefreshLayout = byId(R.id.srl_activity_ealbum_1);
		StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);

		mEAlbumRV =  byId(R.id.rv_activity_ealbum);

		// Both fields are looked up from layout_content_empty, so the visibility set through
		// either of them in getData or showEAlbumRecycleView applies to the same view.
		mEmptyView = byId(R.id.layout_content_empty);
		mNoResultLayout = byId(R.id.layout_content_empty);
		
		// Bounds equal the drawables' minimum size, so the item binder shows them at that size
		// next to the like count.
		mZanGray = ContextCompat.getDrawable(mActivity, R.drawable.icon_zan_gray);
		mZanGray.setBounds(0, 0, mZanGray.getMinimumWidth(), mZanGray.getMinimumHeight());
		mZanBlue = ContextCompat.getDrawable(mActivity, R.drawable.icon_article_zan_blue);
		mZanBlue.setBounds(0, 0, mZanBlue.getMinimumWidth(), mZanBlue.getMinimumHeight());
	}

	@Override
	public void initData() {
		mShopId = getIntent().getStringExtra("shop_id");

		// The dialog shown here is hidden by getData's success and error callbacks, which also run
		// after later refreshes and load-mores.
		CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
		getData();
	}

	@Override
	public void initEvent() {
		mBackLL.setOnClickListener(this);

		// Pull-to-refresh restarts at page 1. The list is cleared only once the new page arrives,
		// so a failed refresh keeps the old items on screen.
		mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				mPage = 1;
				mDataStatus = STATUS_REFRESH;
				getData();
				// 刷新数据代码在getData()中
			}
		});

		// Load-more advances the page before the request, and the callbacks move it back on
		// failure so a retry asks for the same page. Example: on page 2, a failed load sets mPage
		// to 3 and then back to 2.
		mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				mPage++;
				mDataStatus = STATUS_LOAD;
				getData();
				// 刷新数据代码在getData()中
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; the share icon id opens or closes the share popup.
		switch (v.getId()) {
			case R.id.ll_layout_top_bar_back:
				finish();
				break;
			case R.id.iv_layout_picture_operate_share:
				showSharePopupWindow();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取电子相册列表
	 */
	private void getData() {
		// The request carries the logged-in user's id, the shop id and the current page state, and
		// the map goes through RequestManager.encryptParams before it is sent.
		Map<String, String> options = new HashMap<>();
		options.put("userId", AccountManager.sUserBean.getId());
		options.put("shopId", mShopId);
		options.put("page", "" + mPage);
		options.put("pageCount", "" + ONE_PAGE_COUNT);
		LogUtil.e(TAG, options.toString());

		RequestManager.mRetrofitManager
				.createRequest(RetrofitRequestInterface.class)
				.getAllEalbumByShopId(RequestManager.encryptParams(options))
				.enqueue(new RetrofitCallBack() {
					@Override
					public void onSuccess(String requestTag) {
						CustomDialogUtil.hideProgress();
						LogUtil.e(TAG, requestTag);

						// The indicator is finished before the body is parsed, so it stops even
						// when the body is not valid JSON.
						switch (mDataStatus) {
							case STATUS_REFRESH:
								mSmartRefreshLayout.finishRefresh();
								break;
							case STATUS_LOAD:
								mSmartRefreshLayout.finishLoadMore();
								break;
						}

						try {
							JSONObject jsonObject = new JSONObject(requestTag);
							// 'info' is read before the code is checked, so a body without it
							// throws into the JSONException branch even when code is 0.
							String info = jsonObject.getString("info");
							switch (jsonObject.getInt("code")) {
								case 0:
									//获取新信息，更新信息
									EventBus.getDefault().post(new UpdateUserInfoEvent());
									
									//删除新动态
									UpdateBusinessCenterReadEvent updateBusinessCenterReadEvent = new UpdateBusinessCenterReadEvent();
									// A read-update for this shop with type 0 is posted on every
									// successful page, load-more pages included, together with the
									// user-info update above.
									updateBusinessCenterReadEvent.setId(mShopId);
									updateBusinessCenterReadEvent.setType(0);
									EventBus.getDefault().post(updateBusinessCenterReadEvent);
									
									// Refresh replaces the list and load-more appends to it. The
									// clear happens only after a successful response, so the old
									// items stay visible while the request runs.
									if (mDataStatus == STATUS_REFRESH) {
										mEAlbumList.clear();
									}
									
									// id, image, title, ifCollected, ifzan and zanNum are
									// required. A missing one throws JSONException and jumps to
									// the catch below, after any earlier items of this page have
									// already been added.
									JSONArray dataJSONArray = jsonObject.getJSONObject("data").getJSONArray("ealbumList");
									for (int i = 0; i < dataJSONArray.length(); i++) {
										JSONObject eAlbumJSONObject = dataJSONArray.getJSONObject(i);
										EAlbumBean eAlbumBean = new EAlbumBean();
										eAlbumBean.setId(eAlbumJSONObject.getString("id"));
										eAlbumBean.setCover(eAlbumJSONObject.getString("image"));
										eAlbumBean.setIssue(eAlbumJSONObject.getString("title"));
										eAlbumBean.setCollected(eAlbumJSONObject.getInt("ifCollected"));
										eAlbumBean.setLiked(eAlbumJSONObject.getInt("ifzan"));
										eAlbumBean.setLikeNum(eAlbumJSONObject.getInt("zanNum"));
										// music is optional and is left unset when absent; remark
										// is always set, to an empty string when the key is
										// missing.
										if (eAlbumJSONObject.has("music")) {
										    eAlbumBean.setMusicId(eAlbumJSONObject.getString("music"));
                                        }
										if (eAlbumJSONObject.has("remark")) {
											eAlbumBean.setRemark(eAlbumJSONObject.getString("remark"));
										} else {
										    eAlbumBean.setRemark("");
                                        }
										mEAlbumList.add(eAlbumBean);
										
									}
									// Rebinds the grid first, then shows or hides the no-result
									// view from the list size, so an empty first page shows it.
									showEAlbumRecycleView();

									if (mEAlbumList.size() > 0) {
										mNoResultLayout.setVisibility(View.GONE);
									} else {
										mNoResultLayout.setVisibility(View.VISIBLE);
									}

									break;
								// Any non-zero code shows the server's info text and leaves the
								// list and the refresh state unchanged; a failed load-more takes
								// its page number back.
								default:
									if (mDataStatus == STATUS_LOAD) {
										mPage--;
									}
									ToastUtil.showShort(mActivity, info);
									break;
							}
						} catch (JSONException e) {
							// A body that does not match the expected JSON is logged and reported
							// with the generic data-exception toast.
							e.printStackTrace();
							LogUtil.e(TAG, e.getMessage());
				            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
						}
					}

					// On a transport failure, the page is taken back for load-more, the matching
					// indicator is finished, and the toast tells a lost connection apart from a
					// server failure using NetworkUtil.
					@Override
					public void onError(Throwable e) {
						CustomDialogUtil.hideProgress();
						LogUtil.e(TAG, e.getMessage());
						if (mDataStatus == STATUS_LOAD) {
							mPage--;
						}

						switch (mDataStatus) {
							case STATUS_REFRESH:
								mSmartRefreshLayout.finishRefresh();
								break;
							case STATUS_LOAD:
								mSmartRefreshLayout.finishLoadMore();
								break;
						}
						
						if (!NetworkUtil.isConnected()) {
				            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
				        } else {
				            ToastUtil.showShort(mActivity, getString(R.string.server_error));
				        }
					}
				});

	}
	
	/**
	 * Sends an add-like request for one album. Only after code 0 does it set liked to 1 and add
	 * one to the count locally, then redraw, so a failed request leaves the item unchanged.
	 * Example: 999 likes becomes 1000, which the binder then shows through the k format with 1.
	 */
	private void like(final EAlbumBean eAlbumBean) {
        //网络请求
        Map<String, String> options = new HashMap<>();
        options.put("userId", AccountManager.sUserBean.getId());
        options.put("ealbumId", eAlbumBean.getId());
        LogUtil.e(TAG, options.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .ealbumAddZan(RequestManager.encryptParams(options))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String requestTag) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, requestTag);

                        try {
                            JSONObject jsonObject = new JSONObject(requestTag);
                            String info = jsonObject.getString("info");
                            switch (jsonObject.getInt("code")) {
                                case 0:
                                    eAlbumBean.setLiked(1);
                                    eAlbumBean.setLikeNum(eAlbumBean.getLikeNum() + 1);
                                    showEAlbumRecycleView();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
     * Mirror of like: code 0 sets liked to 0 and takes one off the count locally. The like-count
     * view calls this method only when getLiked is 1.
     */
    private void cancelLike(final EAlbumBean eAlbumBean) {
        //网络请求
        Map<String, String> options = new HashMap<>();
        options.put("userId", AccountManager.sUserBean.getId());
        options.put("ealbumId", eAlbumBean.getId());
        LogUtil.e(TAG, options.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .ealbumCancelZan(RequestManager.encryptParams(options))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String requestTag) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, requestTag);

                        try {
                            JSONObject jsonObject = new JSONObject(requestTag);
                            String info = jsonObject.getString("info");
                            switch (jsonObject.getInt("code")) {
                                case 0:
                                    eAlbumBean.setLiked(0);
                                    eAlbumBean.setLikeNum(eAlbumBean.getLikeNum() - 1);
                                    showEAlbumRecycleView();
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
     * Adds the album to the user's collection. On success it sets collected to 1, redraws, and
     * posts events so user info and the collection list reload.
     */
    private void collect(final EAlbumBean eAlbumBean) {
        //网络请求
        Map<String, String> options = new HashMap<>();
        options.put("userId", AccountManager.sUserBean.getId());
        options.put("ealbumId", eAlbumBean.getId());
        LogUtil.e(TAG, options.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .ealbumAddCollect(RequestManager.encryptParams(options))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String requestTag) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, requestTag);

                        try {
                            JSONObject jsonObject = new JSONObject(requestTag);
                            String info = jsonObject.getString("info");
                            switch (jsonObject.getInt("code")) {
                                case 0:
                                    // Only the local bean changes; the list is not fetched again,
                                    // so the grid stays on the current page.
                                    eAlbumBean.setCollected(1);
                                    showEAlbumRecycleView();

                                    // 用户收藏了一个电子相册，更新用户信息
                                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                                    // 通知收藏列表更新
                                    EventBus.getDefault().post(new UpdateCollectEvent());
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
     * Reverse of collect: code 0 sets collected to 0, and the same two events are posted so the
     * other screens drop the album.
     */
    private void cancelCollect(final EAlbumBean eAlbumBean) {
        //网络请求
        Map<String, String> options = new HashMap<>();
        options.put("userId", AccountManager.sUserBean.getId());
        options.put("ealbumId", eAlbumBean.getId());
        LogUtil.e(TAG, options.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .ealbumCancelCollect(RequestManager.encryptParams(options))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String requestTag) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, requestTag);

                        try {
                            JSONObject jsonObject = new JSONObject(requestTag);
                            String info = jsonObject.getString("info");
                            switch (jsonObject.getInt("code")) {
                                case 0:
                                    eAlbumBean.setCollected(0);
                                    showEAlbumRecycleView();

                                    // 用户取消收藏了一个电子相册，更新用户信息
                                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                                    // 通知收藏列表更新
                                    EventBus.getDefault().post(new UpdateCollectEvent());
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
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
    
    private void showEAlbumRecycleView() {
        // A cell is half of the screen width minus 10dp, and its cover height keeps a 480:365
        // ratio to the width. Example: a 1080 px screen where 10dp is 30 px gives (1080 - 30) / 2
        // = 525 wide and 525 * 480 / 365 ≈ 690 tall.
        final int coverWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10)) / 2);
        final int coverHeight = (int) (coverWidth * 480.0f/ 365.0f);
        
        // Shows the empty view only when the list has no items, whether it was just refreshed or
        // changed by a like or collect.
        if (mEAlbumList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        //显示电子相册列表
        if (mEAlbumAdapter == null) {
            // The adapter is created on the first call only; later calls just notify it. The
            // binder therefore keeps the coverWidth and coverHeight captured from that first call.
            mEAlbumAdapter = new RecyclerCommonAdapter<EAlbumBean>(mActivity, R.layout.item_ealbum, mEAlbumList) {

                @Override
                protected void convert(ViewHolder holder, final EAlbumBean eAlbumBean, int position) {
                    LinearLayout rootLayout = holder.getView(R.id.ll_item_album_root);
					RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(coverWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
					// With two columns, an odd position sits in the right column and an even one
					// in the left, and position < 2 is the first row. Example: position 1 gets 5dp
					// on the left and half of 10dp on top; position 3 gets half of 10dp on the
					// left and a full 10dp on top.
					if((position + 1) % 2 == 0) {
						if(position < 2) {
							layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int)DisplayUtil.dpToPx(mActivity, 10) / 2, 0, 0);
						} else {
							layoutParams.setMargins((int)DisplayUtil.dpToPx(mActivity, 10) / 2,(int)DisplayUtil.dpToPx(mActivity, 10), 0, 0);
						}
					} else {
						if(position < 2) {
							layoutParams.setMargins(0, (int)DisplayUtil.dpToPx(mActivity, 5), (int)DisplayUtil.dpToPx(mActivity, 10) / 2, 0);
						} else {
							layoutParams.setMargins(0, (int)DisplayUtil.dpToPx(mActivity, 10), (int)DisplayUtil.dpToPx(mActivity, 10) / 2, 0);
						}

					}
					rootLayout.setLayoutParams(layoutParams);
                    
                    // The cover frame is sized explicitly, so every cell has the same fixed shape
                    // whatever the image's own size.
                    FrameLayout coverLayout = holder.getView(R.id.fl_item_album_cover);
                    LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
                    coverParams.width = coverWidth;
                    coverParams.height = coverHeight;
                    coverLayout.setLayoutParams(coverParams);

                    Glide
                            .with((Activity) mActivity)
                            .load(eAlbumBean.getCover())
                            .into((ImageView) holder.getView(R.id.iv_item_ealbum_cover));

                    TextView likeNumTV = holder.getView(R.id.tv_item_ealbum_like_num);
                    // The liked flag picks the icon and text color. Values other than 0 or 1 match
                    // neither case and leave what the recycled view showed before.
                    switch (eAlbumBean.getLiked()) {
                        case 0:
                            likeNumTV.setCompoundDrawables(mZanGray, null, null, null);
                            likeNumTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            break;
                        case 1:
                            likeNumTV.setCompoundDrawables(mZanBlue, null, null, null);
                            likeNumTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue11));
                            break;
                    }

                    switch (eAlbumBean.getCollected()) {
                        case 0:
                            holder.setImageResource(R.id.iv_item_ealbum_like, R.drawable.like_gray);
                            break;
                        case 1:
                            holder.setImageResource(R.id.iv_item_ealbum_like, R.drawable.like_orange);
                            break;
                    }
                    holder.setText(R.id.tv_item_ealbum_like_issue, eAlbumBean.getIssue());
                    // Counts of 1000 and up use the k formats: 2000 gives format_like_k_int with
                    // 2, and 1500 gives format_like_k_dec with 1.5. Counts below 1000 are shown as
                    // the plain number.
                    if (eAlbumBean.getLikeNum() >= 1000) {
                        if (eAlbumBean.getLikeNum() % 1000 == 0) {
                            holder.setText(R.id.tv_item_ealbum_like_num, getString(R.string.format_like_k_int, (eAlbumBean.getLikeNum() / 1000)));
                        } else {
                            holder.setText(R.id.tv_item_ealbum_like_num, getString(R.string.format_like_k_dec, (float) eAlbumBean.getLikeNum() / 1000));
                        }
                    } else {
                        holder.setText(R.id.tv_item_ealbum_like_num, eAlbumBean.getLikeNum() + "");
                    }

                    // Listeners are set again on every bind so they refer to the bean now at this
                    // position. The bean's current flag decides between add and cancel at tap
                    // time.
                    holder.getView(R.id.iv_item_ealbum_like).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (eAlbumBean.getCollected()) {
                                case 0:
                                    collect(eAlbumBean);
                                    break;
                                case 1:
                                    cancelCollect(eAlbumBean);
                                    break;
                            }
                        }
                    });

                    holder.getView(R.id.tv_item_ealbum_like_num).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (eAlbumBean.getLiked()) {
                                case 0:
                                    like(eAlbumBean);
                                    break;
                                case 1:
                                    cancelLike(eAlbumBean);
                                    break;
                            }
                        }
                    });

                    // Tapping elsewhere on the cell opens the preview screen for this album.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EAlbumPreviewActivity3.open(mActivity, eAlbumBean, 1, "");
                        }
                    });
                }
            };
            // Two columns here match the left/right margin rule in convert.
            mEAlbumRV.setLayoutManager(new GridLayoutManager(mActivity, 2));
            mEAlbumRV.setAdapter(mEAlbumAdapter);
        } else {
            mEAlbumAdapter.notifyDataSetChanged();
        }

    }
    
    private void showSharePopupWindow() {
        // Tapping share while the popup is showing dismisses it; otherwise a new popup is inflated
        // and shown each time.
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_share, null);
            TextView wechatCircleTV = (TextView) contentView.findViewById(R.id.tv_popwindow_share_wechat_circle);
            TextView wechatFriendTV = (TextView) contentView.findViewById(R.id.tv_popwindow_share_wechat_friend);
            TextView cancelTV = (TextView) contentView.findViewById(R.id.tv_popwindow_share_cancel);

            wechatCircleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks that WeChat is installed before showing progress or starting any
                    // work.
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                    } else {
                        CustomDialogUtil.showProgress(mActivity, mActivity.getString(R.string.in_loading));
                        // The cover URL is read on the UI thread before the worker starts, so the
                        // thread does not touch mEAlbumList. An empty list gives null, and the app
                        // logo is loaded instead.
                        final String cover = mEAlbumList.size() > 0 ? mEAlbumList.get(0).getCover() : null;

                        // Glide's submit().get() blocks until the bitmap is ready, so the load
                        // runs on a new thread instead of the main one.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                Bitmap bitmap = null;

                                if (cover != null) {
                                    try {
                                        bitmap = Glide
                                                .with((Activity) mActivity)
                                                .asBitmap()
                                                .load(cover)
                                                .submit()
                                                .get();
                                    } catch (ExecutionException e) {
                                        // If loading fails, bitmap stays null and the share goes
                                        // out without thumbnail bytes.
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    bitmap = null;

                                    try {
                                        bitmap = Glide
                                                .with((Activity) mActivity)
                                                .asBitmap()
                                                .load(R.mipmap.logo)
                                                .submit()
                                                .get();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The bitmap is re-encoded as PNG through ImageUtil with the size
                                // argument 32768; a null bitmap leaves thumbData null.
                                byte[] thumbData = null;
                                if (bitmap != null) {
                                    thumbData = ImageUtil.getStaticSizeBitmapByteByBitmap(bitmap, 32768, Bitmap.CompressFormat.PNG);
                                }

                                // The share link carries the user id and shop id as query
                                // parameters, with the e_album string and an empty string as the
                                // text arguments. The last argument is 0 here and 1 in the friend
                                // handler.
                                WechatUtil.wechatShare("https://www.album-site.example/h5Album/albumList.html?userid=" + AccountManager.sUserBean.getId() + "&shopId=" + mShopId,
                                        getString(R.string.e_album), "", thumbData, 0);

                                // Progress is hidden only after wechatShare returns, so the dialog
                                // covers both the image load and the share call.
                                CustomDialogUtil.hideProgress();
                            }
                        }.start();
                    }
                }
            });

            // Same flow as the handler above, but with its own link and 1 as the last argument to
            // wechatShare.
            wechatFriendTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                    } else {
                        CustomDialogUtil.showProgress(mActivity, mActivity.getString(R.string.in_loading));
                        final String cover = mEAlbumList.size() > 0 ? mEAlbumList.get(0).getCover() : null;

                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                Bitmap bitmap = null;

                                if (cover != null) {
                                    try {
                                        bitmap = Glide
                                                .with((Activity) mActivity)
                                                .asBitmap()
                                                .load(cover)
                                                .submit()
                                                .get();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    bitmap = null;

                                    try {
                                        bitmap = Glide
                                                .with((Activity) mActivity)
                                                .asBitmap()
                                                .load(R.mipmap.logo)
                                                .submit()
                                                .get();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                byte[] thumbData = null;
                                if (bitmap != null) {
                                    thumbData = ImageUtil.getStaticSizeBitmapByteByBitmap(bitmap, 32768, Bitmap.CompressFormat.PNG);
                                }

                                WechatUtil.wechatShare("http://share-host.example/h5Album/albumList.html?userid=" + AccountManager.sUserBean.getId() + "&shopId=" + mShopId,
                                        getString(R.string.e_album), "", thumbData, 1);

                                CustomDialogUtil.hideProgress();
                            }
                        }.start();
                    }
                }
            });

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only dismisses. mSharePopupWindow is assigned below before the popup
                    // is shown, so it is set by the time this can run.
                    mSharePopupWindow.dismiss();
                }
            });

            // MATCH_PARENT in both directions and NO_GRAVITY at 0,0 make the popup cover the whole
            // window.
            mSharePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSharePopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }


}
