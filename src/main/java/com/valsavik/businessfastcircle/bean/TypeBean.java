package com.valsavik.businessfastcircle.bean;

/**
 * 通用的类型 / 选项 (也用作带路径的图片项)
 */
public class TypeBean {
    private String mId;
    private String mName;
    private String mPath;
    private boolean mSelected;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
