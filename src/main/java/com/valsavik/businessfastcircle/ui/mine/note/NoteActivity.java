/*
 * Shows the signed-in user's notepad entries as a list loaded from the server. initData registers
 * for bus events, shows a progress dialog and calls getData. On a code 0 reply, getData parses
 * each note into a NoteBean, copies the result into mNewsList and calls showRecycleView, then
 * toggles the empty placeholder. A row tap opens WatchNoteActivity, and a row's delete area calls
 * delete, which reloads through getData on success. Any UpdateNoteEvent also triggers getData, so
 * the list is always rebuilt from the server rather than edited locally.
 */
package com.valsavik.businessfastcircle.ui.mine.note;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.NoteBean;
import com.valsavik.businessfastcircle.event.UpdateNoteEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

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
 * 记事本
 */
public class NoteActivity extends BaseActivity {

    private static final String TAG = "NoteActivity";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mAddIV;
    private View mNoResultLayout;
    private RecyclerView mRecordRV;

    /**
     * Built by showRecycleView after the first successful load and reused afterwards; it stays
     * null until then, so nothing is listed before that reply arrives.
     */
    private RecyclerCommonAdapter<NoteBean> mRecordAdapter;
    /**
     * The notes currently shown. The adapter is built over this instance, so it is cleared and
     * refilled in place and never reassigned.
     */
    private List<NoteBean> mNewsList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_note;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.notepad));
        mAddIV = byId(R.id.iv_layout_top_bar_operate);
        mAddIV.setVisibility(View.VISIBLE);
        mAddIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_add_note));
        mRecordRV = byId(R.id.rv_activity_choose_bank);
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // Registered before the first load and unregistered in onDestroy, so UpdateNoteEvent
        // reaches this screen only while it exists.
        EventBus.getDefault().register(this);
        // Both getData callbacks dismiss this dialog, on success and on error alike.
        CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mAddIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.iv_layout_top_bar_operate:
                // Passes null as the note, while WatchNoteActivity opens the same screen with the
                // note being viewed.
                AddNoteActivity.open(mActivity, null);
                break;
        }
    }

    /**
     * Requires AccountManager.sUserBean to be set, since its id and token are read without checks.
     * The parameters go through RequestManager.encryptParams before sending, and every successful
     * call replaces the whole shown list.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getMyNotepad(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Read before the code check so that a nonzero code can show the
                            // server's message. A missing "info" key throws and ends in the data
                            // exception toast.
                            String info = json.getString("info");
                            if (json.getInt("code") == 0) {
                                // Parsed into a separate list and copied in only after the server
                                // reports code 0, so a failed request keeps the notes already shown.
                                List<NoteBean> parsedList = new ArrayList<>();
                                JSONObject data = json.getJSONObject("data");
                                JSONArray result = data.getJSONArray("notepadList");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject vo = result.getJSONObject(i);
                                    NoteBean bean = new NoteBean();
                                    bean.setId(vo.getString("id"));
                                    bean.setTitle(vo.getString("title"));
                                    bean.setCreatTime(vo.getString("createTime"));
                                    bean.setRemindTime(vo.getString("remindTime"));
                                    bean.setContent(vo.getString("content"));
                                    // A remindTime of the literal text "null" marks a note without
                                    // a reminder. Any other value, including an empty string, sets
                                    // the tip flag that shows the reminder icon.
                                    if (vo.getString("remindTime").equals("null")) {
                                        bean.setTip(false);
                                    } else {
                                        bean.setTip(true);
                                    }

                                    ArrayList<String> pictureList = new ArrayList<>();
                                    // A comma-separated list of picture addresses: "a.jpg,b.jpg"
                                    // gives two entries and an empty string gives none. A missing
                                    // key throws, so one malformed note fails the whole load.
                                    String picList = vo.getString("pic");
                                    if (!TextUtils.isEmpty(picList)) {
                                        String[] picList2 = picList.split(",");
                                        for (int j = 0; j < picList2.length; j++) {
                                            pictureList.add(picList2[j]);
                                        }
                                    }
                                    bean.setNotePicList(pictureList);

                                    parsedList.add(bean);
                                }

                                mNewsList.clear();
                                mNewsList.addAll(parsedList);

                                showRecycleView();

                                // The placeholder is shown only when the server returned zero
                                // notes.
                                if (mNewsList.size() > 0) {
                                    mNoResultLayout.setVisibility(View.GONE);
                                } else {
                                    mNoResultLayout.setVisibility(View.VISIBLE);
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
                    public void onError(Throwable e) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // The connectivity check picks the message: no network versus a reachable
                        // server that failed.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Deletes one note by id as soon as its row's delete area is tapped, without confirmation. On
     * code 0 it reloads everything through getData instead of removing the row locally, so the
     * list matches the server.
     */
    private void delete(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("id", id);
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .delNotepad(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String info = json.getString("info");
                            if (json.getInt("code") == 0) {
                                // Throws if the reply has no data object. In that case the success
                                // toast and the reload are skipped, and the data exception toast
                                // is shown instead.
                                json.getJSONObject("data");

                                ToastUtil.showShort(mActivity, getString(R.string.delete_success));

                                getData();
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
     * The first call creates the adapter and layout manager. Later calls only notify the existing
     * adapter, which works because mNewsList is refilled in place.
     */
    private void showRecycleView() {
        if (mRecordAdapter == null) {
            mRecordAdapter = new RecyclerCommonAdapter<NoteBean>(mActivity, R.layout.item_note_list, mNewsList) {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                protected void convert(ViewHolder holder, final NoteBean noteBean, int position) {
                    holder.setText(R.id.tv_item_note_list_name, noteBean.getTitle());
                    holder.setText(R.id.tv_item_note_list_time, noteBean.getCreatTime());
                    ImageView remainTimeIV = holder.getView(R.id.iv_item_note_list_tip);

                    // Listeners are set again on every bind, so a recycled row always acts on the
                    // note it currently shows.
                    holder.getView(R.id.ll_item_note_list_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete(noteBean.getId());
                        }
                    });

                    // Follows the tip flag set during parsing from remindTime.
                    if (noteBean.isTip()) {
                        remainTimeIV.setVisibility(View.VISIBLE);
                    } else {
                        remainTimeIV.setVisibility(View.GONE);
                    }

                    holder.getView(R.id.ll_item_note_list).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hands the whole bean to the viewer, which reads title, content and
                            // pictures from it rather than fetching again.
                            WatchNoteActivity.open(mActivity, noteBean);
                        }
                    });
                }
            };
            mRecordRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecordRV.setAdapter(mRecordAdapter);
        } else {
            mRecordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread for any UpdateNoteEvent posted while registered. This reload shows
     * no progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNoteEvent(UpdateNoteEvent event) {
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
