package com.valsavik.businessfastcircle.ui.message;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.util.KeyboardUtil;

import java.util.List;

/**
 * 聊天界面底部的输入面板：文字输入和发送，“+”展开的更多面板（图片、视频、文件、位置、名片……各按钮即 actions）。
 * 按钮启动的界面的结果经 onActivityResult 按请求码交回发起的按钮。
 */
public class CInputPanel {

    private final Container mContainer;
    private final List<BaseAction> mActions;
    private EditText mMessageET;
    private TextView mSendTV;
    private ImageView mMoreIV;
    private RecyclerView mActionsRV;

    public CInputPanel(Container container, View rootView, List<BaseAction> actions) {
        mContainer = container;
        mActions = actions;
        mMessageET = rootView.findViewById(R.id.et_input_panel_message);
        mSendTV = rootView.findViewById(R.id.tv_input_panel_send);
        mMoreIV = rootView.findViewById(R.id.iv_input_panel_more);
        mActionsRV = rootView.findViewById(R.id.rv_input_panel_actions);
        init();
    }

    private void init() {
        for (int i = 0; i < mActions.size(); i++) {
            mActions.get(i).setIndex(i);
            mActions.get(i).setContainer(mContainer);
        }
        mActionsRV.setLayoutManager(new GridLayoutManager(mContainer.activity, 4));
        mActionsRV.setAdapter(new RecyclerCommonAdapter<BaseAction>(mContainer.activity, R.layout.item_input_panel_action, mActions) {
            @Override
            protected void convert(ViewHolder holder, final BaseAction action, int position) {
                holder.setImageResource(R.id.iv_item_input_panel_action_icon, action.getIconResId());
                holder.setText(R.id.tv_item_input_panel_action_title, mContainer.activity.getString(action.getTitleId()));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.onClick();
                    }
                });
            }
        });
        mMessageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s.toString().trim());
                mSendTV.setVisibility(empty ? View.GONE : View.VISIBLE);
                mMoreIV.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
        mMessageET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mActionsRV.setVisibility(View.GONE);
                }
            }
        });
        mSendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        mMoreIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionsRV.getVisibility() == View.VISIBLE) {
                    mActionsRV.setVisibility(View.GONE);
                } else {
                    KeyboardUtil.hideSoftInput(mContainer.activity);
                    mMessageET.clearFocus();
                    mActionsRV.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void sendText() {
        String text = mMessageET.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (mContainer.proxy.sendMessage(MessageBuilder.createTextMessage(mContainer.account, mContainer.sessionType, text))) {
            mMessageET.setText("");
        }
    }

    public int getEditSelectionStart() {
        return mMessageET.getSelectionStart();
    }

    public EditText getEditText() {
        return mMessageET;
    }

    /** 收起更多面板和键盘 */
    public void collapse() {
        mActionsRV.setVisibility(View.GONE);
        KeyboardUtil.hideSoftInput(mContainer.activity);
    }

    /** 更多面板展开时收起它，返回 true */
    public boolean collapseIfShown() {
        if (mActionsRV.getVisibility() == View.VISIBLE) {
            mActionsRV.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * 请求码由 BaseAction.makeRequestCode 编上了按钮位置：交回那个按钮，并还原成它的原始请求码
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index < 0 || index >= mActions.size()) {
            return;
        }
        mActions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
    }
}
