/*
 * Shows a plain text chat message in a single TextView whose bubble background and text color
 * depend on direction. bindContentView runs layoutDirection first, then wires tap and long-press
 * and sets the text returned by getDisplayText through MoonUtil. Subclasses can change the shown
 * text by overriding getDisplayText.
 */
package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class CMsgViewHolderText extends CMsgViewHolderBase {

    protected TextView bodyTextView;
    protected LinearLayout rootLL;

    public CMsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        rootLL = (LinearLayout) findViewById(R.id.nim_message_item_text_body_root);
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    protected void bindContentView() {
        // Both background and color are set on every bind, so a recycled view never keeps the
        // styling of a message sent the other way.
        layoutDirection();
        // Taps on the text are forwarded to onItemClick, so the body reacts like the rest of the
        // item.
        bodyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick();
            }
        });
        // MoonUtil puts the display text into bodyTextView, passing ALIGN_BOTTOM for any image
        // spans it creates. The link movement method set next makes clickable spans in that text
        // respond to taps.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), bodyTextView, getDisplayText(),
                ImageSpan.ALIGN_BOTTOM);
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyTextView.setOnLongClickListener(longClickListener);
        LogUtil.e("布局文字=" + getDisplayText());
    }

    private void layoutDirection() {
        // Received messages use the left bubble with black text, sent ones the right bubble with
        // white text.
        if (isReceivedMessage()) {
            bodyTextView.setBackgroundResource(leftBackground());
            bodyTextView.setTextColor(Color.BLACK);
        } else {
            bodyTextView.setBackgroundResource(rightBackground());
            bodyTextView.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected int leftBackground() {
        return super.leftBackground();
    }

    @Override
    protected int rightBackground() {
        return super.rightBackground();
    }

    /**
     * Defaults to the raw message content. It is read twice per bind, once for the view and once
     * for the log line.
     */
    protected String getDisplayText() {
        return message.getContent();
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }
}
