/*
 * Shows the pictures of one album as a three-column grid, ten per page, and lets the user page
 * through them, open a full-screen preview, or share the album. The album id, name and music id
 * come in as Intent extras through open(). Each change of mCurrentPage, whether from the previous
 * and next buttons or the page box, leads to getData(). getData() sends a paged request, rebuilds
 * mPictureList from the JSON reply and refreshes the grid through showPictureRecycleView(). The
 * same list is handed to the preview screen, and the picture it returns is kept so the locate
 * button can reopen the preview at that picture.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.EAlbumPictureBean;
import com.valsavik.businessfastcircle.bean.PictureTagBean;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPictureListActivity extends BaseActivity {
    private static final String TAG = "EPictureListActivity";
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private RecyclerView mPictureListRV;
    private String mEAlbumId, mEAlbumName;
    private ImageView mLocationIV, mPreviousIV, mNextIV, mShareIV;
    private EditText mPageET;
    /**
     * This list object is never replaced, only cleared and refilled. The adapter holds a reference
     * to it, so notifyDataSetChanged() is enough to show a new page.
     */
    private List<EAlbumPictureBean> mPictureList = new ArrayList<>();
    private RecyclerCommonAdapter<EAlbumPictureBean> mPictureAdapter;
    /**
     * mCurrentPage is 1-based and is sent as the "page" request parameter. mMaxPage starts at 1
     * and is overwritten by the server's totalPage on each successful load.
     */
    private int mCurrentPage = 1, mMaxPage = 1;
    private PopupWindow mSharePopupWindow;
    private static final int REQUEST_CODE_PICRURE_PREVIEW = 1001;
    /**
     * This is the picture last returned by the preview screen with RESULT_OK. The locate button
     * uses it to reopen the preview at that picture.
     */
    private EAlbumPictureBean mLastPreviewPicture;
    private View mNoResultLayout;
    /**
     * This id is not used on this screen; it is only passed through to the preview screen.
     */
    private String mMusicId = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activtiy_epicture_list;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mPictureListRV = (RecyclerView) byId(R.id.rv_activity_epicture_list);
        mLocationIV = (ImageView) byId(R.id.iv_layout_picture_operate_location);
        mPreviousIV = (ImageView) byId(R.id.iv_layout_picture_operate_previous);
        mNextIV = (ImageView) byId(R.id.iv_layout_picture_operate_next);
        mPageET = (EditText) byId(R.id.et_layout_picture_operate_page);
        mShareIV = (ImageView) byId(R.id.iv_layout_picture_operate_share);
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // These keys must match the ones written in open(). A missing extra leaves the field null,
        // and that null is then put into the request parameters.
        mEAlbumId = getIntent().getStringExtra("ealubem_id");
        mEAlbumName = getIntent().getStringExtra("ealubem_name");
        mMusicId = getIntent().getStringExtra("music_id");
        mTitleTV.setText(mEAlbumName);
        getData();
        // Setting the text fires the page watcher registered in initEvent().
        mPageET.setText(mCurrentPage + "");
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mLocationIV.setOnClickListener(this);
        mPreviousIV.setOnClickListener(this);
        mNextIV.setOnClickListener(this);
        mShareIV.setOnClickListener(this);
        // The page box both shows the current page and accepts a typed page number. Each edit that
        // leaves a valid number clamps it into range and reloads that page.
        mPageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is empty, as while the box is being cleared, or that is not a whole
                // number is ignored, so typing does not trigger a request at every step.
                if (!s.toString().isEmpty()) {
                    int page;
                    try {
                        page = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The upper bound is forced to at least 1, so a reported totalPage of 0 still
                    // allows page 1. For example, with mMaxPage 4, typing 9 rewrites the box to 4
                    // and typing 0 rewrites it to 1. Each rewrite runs this watcher again with the
                    // in-range value.
                    int maxPage = Math.max(mMaxPage, 1);
                    if (page > maxPage) {
                        mPageET.setText(maxPage + "");
                        mCurrentPage = maxPage;
                    } else if (page < 1) {
                        mPageET.setText(1 + "");
                        mCurrentPage = 1;
                    } else {
                        mCurrentPage = page;
                    }
                    getData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.iv_layout_picture_operate_location:
                // The loop looks for the last previewed picture by id on the current page and
                // opens the preview at its index. If that picture is not on this page, nothing
                // opens. With no previewed picture yet, the preview opens at index 0.
                if (mLastPreviewPicture != null) {
                    for (int i = 0; i < mPictureList.size(); i++) {
                        if (mPictureList.get(i).getId().equals(mLastPreviewPicture.getId())) {
                            EAlbumPreviewActivity.open(mActivity, mPictureList, i, REQUEST_CODE_PICRURE_PREVIEW,mMusicId);
                            break;
                        }
                    }
                } else {
                    EAlbumPreviewActivity.open(mActivity, mPictureList, 0, REQUEST_CODE_PICRURE_PREVIEW,mMusicId);
                }
                break;
            case R.id.iv_layout_picture_operate_previous:
                // Paging stops at page 1 and at mMaxPage, and a toast is shown instead of sending
                // a request. The box is updated after the request is sent, so it shows the new
                // page number.
                if (mCurrentPage > 1) {
                    mCurrentPage--;
                    getData();
                    mPageET.setText(mCurrentPage + "");
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_first_page));
                }
                break;
            case R.id.iv_layout_picture_operate_next:
                if (mCurrentPage < mMaxPage) {
                    mCurrentPage++;
                    getData();
                    mPageET.setText(mCurrentPage + "");
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_last_page));
                }
                break;
            case R.id.iv_layout_picture_operate_share:
                showSharePopupWindow();
                break;
        }
    }

    /**
     * Loads page mCurrentPage of the album at ten items per page. The parameters are encrypted
     * through RequestManager before sending. The asynchronous reply replaces mPictureList, updates
     * mMaxPage and toggles the empty-result view.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("ealbumId", mEAlbumId);
        params.put("page", mCurrentPage + "");
        params.put("pageCount", "10");

        LogUtil.e(TAG,params.toString());

        RequestManager.mRetrofitManager.
                createRequest(RetrofitRequestInterface.class).
                getAllEalbumPictureByEalbumId(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String body) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG,body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // "info" is read before the code check, so a reply without it goes to the
                    // JSONException branch even on success. On a nonzero code, "info" is the
                    // message shown to the user.
                    String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        // The list is cleared only after a success code. A failed or rejected
                        // request therefore keeps the previous page on screen.
                        mPictureList.clear();
                        JSONObject data = jsonObject.getJSONObject("data");
                        mMaxPage = data.getInt("totalPage");
                        JSONArray albums = data.getJSONArray("ealbumPictureList");
                        for (int i = 0; i < albums.length(); i++) {
                            JSONObject object = albums.getJSONObject(i);
                            EAlbumPictureBean bean = new EAlbumPictureBean();
                            bean.setId(object.getString("id"));
                            bean.setPictureName(object.getString("title"));
                            bean.setPictureUrl(object.getString("image"));

                            List<PictureTagBean> pictureTagList = new ArrayList<>();
                            String locations = object.getString("location");
                            // Tags come from three parallel comma-separated strings: product ids,
                            // product names, and coordinates stored as x,y pairs. Tag j takes
                            // coordinates j*2 and j*2+1. For example, ids "a,b" with location
                            // "0.2,0.3,0.5,0.6" give tag a at (0.2, 0.3) and tag b at (0.5, 0.6).
                            // The loop runs over the id count, and an empty location string yields
                            // an empty tag list.
                            if (!TextUtils.isEmpty(locations)) {
                                String objectId = object.getString("linkedProductId");
                                String objectName = object.getString("linkedProductName");
                                String[] objectIds = objectId.split(",");
                                String[] objectNames = objectName.split(",");
                                String[] locationList = locations.split(",");
                                for (int j = 0; j < objectIds.length; j++) {
                                    PictureTagBean pictureTagBean = new PictureTagBean();
                                    pictureTagBean.setObjectId(objectIds[j]);
                                    pictureTagBean.setObjectName(objectNames[j]);

                                    pictureTagBean.setX(Float.parseFloat(locationList[j * 2]));
                                    pictureTagBean.setY(Float.parseFloat(locationList[j * 2 + 1]));

                                    pictureTagList.add(pictureTagBean);
                                }
                            }

                            bean.setPictureTagList(pictureTagList);
                            mPictureList.add(bean);
                        }
                        // The grid is refreshed before the empty view is toggled. An empty page
                        // shows the placeholder over a grid with no items.
                        showPictureRecycleView();
                        if (mPictureList.size() > 0) {
                            mNoResultLayout.setVisibility(View.GONE);
                        } else {
                            mNoResultLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG,e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable t) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG,t.getMessage());
                // Failures are split by connectivity: with no network the user sees the
                // no-connection message, and otherwise a server-error message.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Builds the adapter and grid layout manager on the first call only. Later calls just notify
     * the adapter, since it already holds mPictureList. The width and height are captured by the
     * adapter's convert() and computed from the screen width.
     */
    private void showPictureRecycleView() {
        //每列图片的宽度：屏幕宽度减去两侧10dp和5dp的边距后三等分
        final int itemShowWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10) * 2 - DisplayUtil.dpToPx(mActivity, 5) * 2) / 3);

        //图片制式是230宽度，307高度
        final int itemShowHeight = (int) (itemShowWidth * 307f / 230f);
        if (mPictureAdapter == null) {
            mPictureAdapter = new RecyclerCommonAdapter<EAlbumPictureBean>(mActivity, R.layout.item_epicture, mPictureList) {
                @Override
                protected void convert(ViewHolder holder, final EAlbumPictureBean bean, final int position) {
                    LinearLayout rootLayout = holder.getView(R.id.ll_item_epicture_root);
                    ImageView pictureIV = holder.getView(R.id.iv_item_epicture_picture);
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemShowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Both column branches set the same margins: 5dp on the left and right, and a
                    // top margin of 5dp for the first row (positions 0 to 2) or 30dp for every
                    // later row.
                    if ((position + 1) % 3 == 0) {
                        if (position < 3) {
                            layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                        } else {
                            layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 30), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                        }
                    } else {
                        if (position < 3) {
                            layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                        } else {
                            layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 30), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                        }
                    }
                    rootLayout.setLayoutParams(layoutParams);
                    // The image view's own LayoutParams are reused and resized. This relies on its
                    // parent in item_epicture being a LinearLayout, as the cast requires.
                    LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) pictureIV.getLayoutParams();
                    imageParams.width = itemShowWidth;
                    imageParams.height = itemShowHeight;
                    pictureIV.setLayoutParams(imageParams);
                    Glide.with((Activity) mActivity).load(bean.getPictureUrl()).into(pictureIV);
                    holder.setText(R.id.tv_item_epicture_name, bean.getPictureName());
                    // The click listener is set again on each bind, so a recycled row opens the
                    // preview at its current position in mPictureList.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EAlbumPreviewActivity.open(mActivity, mPictureList, position, REQUEST_CODE_PICRURE_PREVIEW,mMusicId);
                        }
                    });
                }
            };
            mPictureListRV.setLayoutManager(new GridLayoutManager(mActivity, 3));
            mPictureListRV.setAdapter(mPictureAdapter);
        } else {
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the preview request code is handled. A RESULT_OK with data stores the returned
        // picture for the locate button, while a cancel or null data keeps the earlier one.
        switch (requestCode) {
            case REQUEST_CODE_PICRURE_PREVIEW:
                if (data != null) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            mLastPreviewPicture = data.getParcelableExtra("ealbum_picture");
                            break;
                    }
                }
                break;
        }
    }

    private void showSharePopupWindow() {
        // The share button toggles the popup. While it is showing, a tap dismisses it; otherwise a
        // fresh view and PopupWindow are inflated and shown full screen at the top-left.
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        } else {
            View popupWindowView = mInflater.inflate(R.layout.popwindow_share, null);
            TextView wechatCircleTV = popupWindowView.findViewById(R.id.tv_popwindow_share_wechat_circle);
            TextView wechatFriendTV = popupWindowView.findViewById(R.id.tv_popwindow_share_wechat_friend);
            TextView cancelTV = popupWindowView.findViewById(R.id.tv_popwindow_share_cancel);
            wechatCircleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        // The thumbnail is loaded on a worker thread because Glide's
                        // submit().get() blocks until the bitmap is ready, and Glide does not
                        // allow that wait on the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                Bitmap shareBitmap = null;
                                String title = "";
                                byte[] thumbByte = null;
                                // The title and thumbnail come from the first picture of the
                                // current page. With no pictures, the album string and the app
                                // logo are used instead.
                                if (mPictureList.size() > 0) {
                                    title = mPictureList.get(0).getPictureName();
                                    try {
                                        shareBitmap = Glide.with((Activity) mActivity).
                                                asBitmap().load(mPictureList.get(0).getPictureUrl())
                                                .submit().get();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    title = getString(R.string.e_album);
                                    try {
                                        shareBitmap = Glide.with((Activity) mActivity).
                                                asBitmap().load(R.mipmap.logo)
                                                .submit().get();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // If loading fails, the exceptions are only printed, shareBitmap
                                // stays null, and the share still goes out with a null thumbnail.
                                if (shareBitmap != null) {
                                    thumbByte = ImageUtil.bitmap2BytesHighPre(shareBitmap, 32);
                                }

                                // The shared link is the album page URL with mEAlbumId appended.
                                // This button passes 0 as the last argument, and the friend button
                                // below passes 1.
                                WechatUtil.wechatShare("http://album.example/h5Album/album.html?albumId=" + mEAlbumId, title, "", thumbByte, 0);
                            }
                        }.start();
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                    }
                }
            });
            wechatFriendTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        // Same worker-thread flow as the button above: it picks the title and
                        // thumbnail from the first picture or from the logo, then compresses and
                        // shares.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                Bitmap shareBitmap = null;
                                String title = "";
                                byte[] thumbByte = null;
                                if (mPictureList.size() > 0) {
                                    title = mPictureList.get(0).getPictureName();
                                    try {
                                        shareBitmap = Glide.with((Activity) mActivity).
                                                asBitmap().load(mPictureList.get(0).getPictureUrl())
                                                .submit().get();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    title = getString(R.string.e_album);
                                    try {
                                        shareBitmap = Glide.with((Activity) mActivity).
                                                asBitmap().load(R.mipmap.logo)
                                                .submit().get();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (shareBitmap != null) {
                                    thumbByte = ImageUtil.bitmap2BytesHighPre(shareBitmap, 32);
                                }

                                // Besides the final argument of 1, this call takes the album
                                // string resource as its title.
                                WechatUtil.wechatShare("http://album.example/h5Album/album.html?albumId=" + mEAlbumId, getString(R.string.e_album), "", thumbByte, 1);
                            }
                        }.start();
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                    }
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the popup. The next tap on the share button inflates a new
                    // one.
                    mSharePopupWindow.dismiss();
                }
            });
            // Both dimensions are MATCH_PARENT, so the popup covers the whole window. It is
            // anchored to its own root view, which showAtLocation uses only to reach a window
            // token.
            mSharePopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSharePopupWindow.showAtLocation(popupWindowView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Starts this screen for one album. The extra keys written here are the ones initData() reads
     * back.
     */
    public static void open(Activity activity, String albumId, String ealbumName, String musicId) {
        Intent intent = new Intent(activity, EPictureListActivity.class);
        intent.putExtra("ealubem_id", albumId);
        intent.putExtra("ealubem_name", ealbumName);
        intent.putExtra("music_id",musicId);
        activity.startActivity(intent);
    }
}
