/*
 * Static notice screen whose only actions are two back controls, the top-bar back row and a back
 * text, and both close it. It has no data to load.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;

public class TeamJoinRemindActivity extends BaseActivity {

    private static final String TAG = "TeamJoinRemindActivity";

    private LinearLayout mBackLL;
    private TextView mBackTV;

    /**
     * onClick is an override, and this is passed as the click listener, so BaseActivity must
     * supply the View.OnClickListener type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
            case R.id.tv_activity_team_join_remind_back:
                finish();
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_join_remid;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mBackTV = byId(R.id.tv_activity_team_join_remind_back);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mBackTV.setOnClickListener(this);
    }

}
