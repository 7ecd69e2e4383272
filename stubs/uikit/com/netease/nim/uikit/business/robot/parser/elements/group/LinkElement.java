// Stand-in for the NetEase IM UI kit: a link in a robot's answer: what kind it is ("url" opens a web
// page, "block" asks the robot again), where it points, and its parameters.
package com.netease.nim.uikit.business.robot.parser.elements.group;

public class LinkElement {
    private final String mType;
    private final String mTarget;
    private final String mParams;

    public LinkElement(String type, String target, String params) {
        mType = type;
        mTarget = target;
        mParams = params;
    }

    public String getType() {
        return mType;
    }

    public String getTarget() {
        return mTarget;
    }

    public String getParams() {
        return mParams;
    }
}
