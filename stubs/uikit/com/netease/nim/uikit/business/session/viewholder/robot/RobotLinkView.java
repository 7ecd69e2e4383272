// Stand-in for the NetEase IM UI kit: the tappable text of a link in a robot's answer.
package com.netease.nim.uikit.business.session.viewholder.robot;

import android.content.Context;
import android.widget.TextView;

import com.netease.nim.uikit.business.robot.parser.elements.group.LinkElement;

public class RobotLinkView extends TextView {
    private final LinkElement mElement;
    private final String mShowContent;

    public RobotLinkView(Context context, LinkElement element, String showContent) {
        super(context);
        mElement = element;
        mShowContent = showContent;
        setText(showContent);
    }

    public LinkElement getElement() {
        return mElement;
    }

    public String getShowContent() {
        return mShowContent;
    }
}
