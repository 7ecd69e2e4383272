package com.valsavik.businessfastcircle.bean;

import java.util.List;

/**
 * 店铺商品分类 with its second-level categories. needTag marks the fixed entries whose names stay
 * orange; expand tells whether the second level is open.
 */
public class ProductCategoryBean {
    private String mId;
    private String mName;
    private boolean mNeedTag;
    private boolean mExpand;
    private List<SecondCategory> mSecondCategoryList;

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

    public boolean getNeedTag() {
        return mNeedTag;
    }

    public void setNeedTag(boolean needTag) {
        mNeedTag = needTag;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public List<SecondCategory> getSecondCategoryList() {
        return mSecondCategoryList;
    }

    public void setSecondCategoryList(List<SecondCategory> secondCategoryList) {
        mSecondCategoryList = secondCategoryList;
    }

    public static class SecondCategory {
        private String mId;
        private String mName;
        private boolean mNeedTag;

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

        public boolean isNeedTag() {
            return mNeedTag;
        }
    }
}
