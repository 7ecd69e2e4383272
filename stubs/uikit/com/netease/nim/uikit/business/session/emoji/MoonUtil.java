// Stand-in for the NetEase IM UI kit: shows message text in a TextView. The kit draws its emoji
// images for tags like "[微笑]"; there is no emoji art here, so the tags stay as text.
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.widget.TextView;

public class MoonUtil {

    /**
     * @param align 表情图片的对齐方式
     */
    public static void identifyFaceExpression(Context context, TextView textView, String value, int align) {
        textView.setText(value);
    }

    /**
     * 最近会话列表里的摘要
     *
     * @param scale 表情图片相对文字的缩放
     */
    public static void identifyRecentVHFaceExpressionAndTags(Context context, TextView textView, String value, int align, float scale) {
        textView.setText(value);
    }
}
