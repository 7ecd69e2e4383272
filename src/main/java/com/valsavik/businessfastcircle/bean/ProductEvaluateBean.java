package com.valsavik.businessfastcircle.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评价. The picture list holds uploaded URLs; the picture name list holds the pictures picked
 * for a new evaluation (TypeBean: name and local path). Both start empty.
 */
public class ProductEvaluateBean {
    private String mId;
    private String mAvatar;
    private String mName;
    private String mTextContent;
    private String mVideoId;
    private String mVideoUrl;
    private List<String> mPictureList = new ArrayList<>();
    private List<TypeBean> mPictureNameList = new ArrayList<>();
    private ProductBean mProduct;

    public void setId(String id) {
        mId = id;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTextContent() {
        return mTextContent;
    }

    public void setTextContent(String textContent) {
        mTextContent = textContent;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public List<String> getPictureList() {
        return mPictureList;
    }

    public void setPictureList(List<String> pictureList) {
        mPictureList = pictureList;
    }

    public List<TypeBean> getPictureNameList() {
        return mPictureNameList;
    }

    public ProductBean getProduct() {
        return mProduct;
    }

    public void setProduct(ProductBean product) {
        mProduct = product;
    }
}
