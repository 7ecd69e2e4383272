/*
 * Displays one note passed in the intent: its title, its content and its pictures as full-width
 * squares in a vertical list. open packs the NoteBean under "noteBean" and initData reads it back
 * before filling the views. The edit action opens AddNoteActivity with the same note, and a
 * FinishWatchNoteEvent posted on the bus closes this screen. Tapping a picture opens ZoomActivity
 * at that picture's index.
 */
package com.valsavik.businessfastcircle.ui.mine.note;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.NoteBean;
import com.valsavik.businessfastcircle.event.FinishWatchNoteEvent;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.widget.ZoomActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 查看记事本
 */
public class WatchNoteActivity extends BaseActivity {

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private TextView mNoteTitleTV;
    private TextView mContentTV;
    private RecyclerView mRecordRV;

    /**
     * Set once in initData from the intent. Its picture list backs the adapter directly.
     */
    private NoteBean mNoteBean;
    private RecyclerCommonAdapter<String> mRecordAdapter;
    private ArrayList<String> mNewsList = new ArrayList<>();

    private ArrayList<String> pictureList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_watch_note;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.notepad));
        mOperateTV = byId(R.id.tv_layout_top_bar_operate);
        mOperateTV.setText(getString(R.string.edit));
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue2));
        mOperateTV.setVisibility(View.VISIBLE);

        mNoteTitleTV = byId(R.id.tv_activity_show_note_title);
        mContentTV = byId(R.id.tv_activity_show_note_content);
        mRecordRV = byId(R.id.rv_activity_show_note_pic);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        // Relies on the extra set by open; without it mNoteBean is null and the next line throws.
        mNoteBean = getIntent().getParcelableExtra("noteBean");

        mNoteTitleTV.setText(mNoteBean.getTitle());
        mContentTV.setText(mNoteBean.getContent());

        showRecycleView();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_top_bar_operate:
                // This screen stays open behind the editor until a FinishWatchNoteEvent arrives.
                AddNoteActivity.open(mActivity, mNoteBean);
                break;
        }
    }

    private void showRecycleView() {
        if (mRecordAdapter == null) {
            mRecordAdapter = new RecyclerCommonAdapter<String>(mActivity, R.layout.item_picture, mNoteBean.getNotePicList()) {
                @Override
                protected void convert(final ViewHolder holder, final String s, final int position) {
                    final RoundedImageView pictureRIV = holder.getView(R.id.riv_item_picture);
                    // A radius of 0 gives square corners.
                    pictureRIV.setCornerRadius(0);
                    // Screen width minus 20dp on each side, used for both width and height. For
                    // example, 1080px at 3px per dp gives 1080 - 120 = 960px square, with a 10dp
                    // bottom margin between pictures.
                    int imageW = (int) (DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 20) * 2);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageW, imageW);
                    layoutParams.setMargins(0, 0, 0, (int) DisplayUtil.dpToPx(mActivity, 10));
                    pictureRIV.setLayoutParams(layoutParams);
                    Glide.with(mActivity).load(s).into(pictureRIV);

                    // Passes the full list and this position, so the zoom view opens on the tapped
                    // picture.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ZoomActivity.open(mActivity, pictureRIV, mNoteBean.getNotePicList(), position);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishWatchNoteEvent(FinishWatchNoteEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Entry point for this screen. The "noteBean" key must match the one initData reads.
     */
    public static void open(Activity activity, NoteBean bean) {
        Intent intent = new Intent();
        intent.setClass(activity, WatchNoteActivity.class);
        intent.putExtra("noteBean", bean);
        activity.startActivity(intent);
    }
}
