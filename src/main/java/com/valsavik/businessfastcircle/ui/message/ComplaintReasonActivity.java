package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;

import java.util.Arrays;

/**
 * 投诉原因：列出可选的投诉原因，选中一条后带着被投诉的用户或群的id转到ComplaintActivity填写详情。
 * ComplaintActivity提交成功或返回时会一并关闭本页。
 */
public class ComplaintReasonActivity extends BaseActivity {
    private static final String EXTRA_COMPLAINT_ID = "complaint_id";
    private static final String EXTRA_COMPLAINT_TYPE = "complaint_type";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private RecyclerView mReasonRV;
    private String mComplaintId;
    private String mType;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_complaint_reason;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(R.string.complaints);
        mReasonRV = byId(R.id.rv_activity_complaint_reason);
    }

    @Override
    public void initData() {
        mComplaintId = getIntent().getStringExtra(EXTRA_COMPLAINT_ID);
        mType = getIntent().getStringExtra(EXTRA_COMPLAINT_TYPE);
        mReasonRV.setLayoutManager(new LinearLayoutManager(mActivity));
        mReasonRV.setAdapter(new RecyclerCommonAdapter<String>(mActivity, R.layout.item_complaint_reason,
                Arrays.asList(getResources().getStringArray(R.array.complaint_reasons))) {
            @Override
            protected void convert(ViewHolder holder, final String reason, int position) {
                holder.setText(R.id.tv_item_complaint_reason, reason);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ComplaintActivity.open(mActivity, mComplaintId, reason, mType);
                    }
                });
            }
        });
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_layout_msg_top_bar_back) {
            finish();
        }
    }

    /**
     * @param id   被投诉的用户id（type为"user"）或群id（type为"team"）
     * @param type "user" 或 "team"
     */
    public static void open(Activity activity, String id, String type) {
        Intent intent = new Intent(activity, ComplaintReasonActivity.class);
        intent.putExtra(EXTRA_COMPLAINT_ID, id);
        intent.putExtra(EXTRA_COMPLAINT_TYPE, type);
        activity.startActivity(intent);
    }
}
