package com.valsavik.businessfastcircle.event;

/**
 * 删除已选图片: position is the index in the selected list
 */
public class DeleteSelectPictureEvent {
    private int mPosition;

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
