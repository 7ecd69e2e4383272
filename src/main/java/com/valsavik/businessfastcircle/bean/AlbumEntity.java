package com.valsavik.businessfastcircle.bean;

/**
 * 相册列表项 (converted by Gson from one item of secondStep/getAllEalbum; field names are the JSON keys)
 */
public class AlbumEntity {
    private String id;
    private String image;
    private String title;
    private Integer zanNum;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public Integer getZanNum() {
        return zanNum;
    }
}
