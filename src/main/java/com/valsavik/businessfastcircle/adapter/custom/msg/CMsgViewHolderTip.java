package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.valsavik.businessfastcircle.R;

/**
 * 提示消息（如“你撤回了一条消息”），居中显示文字
 */
public class CMsgViewHolderTip extends CMsgViewHolderBase {

    protected TextView mTipTV;

    public CMsgViewHolderTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_tip;
    }

    @Override
    protected void inflateContentView() {
        mTipTV = (TextView) findViewById(R.id.tv_nim_message_item_tip);
    }

    @Override
    protected void bindContentView() {
        mTipTV.setText(message.getContent());
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
