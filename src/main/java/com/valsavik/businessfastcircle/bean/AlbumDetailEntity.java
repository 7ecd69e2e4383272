package com.valsavik.businessfastcircle.bean;

/**
 * 相册详情 (converted by Gson from the data of secondStep/getAllEalbumPicture; field names are the JSON keys)
 */
public class AlbumDetailEntity {
    private Integer id;
    private String music;
    private String remark;
    private String image;
    private Integer zanNum;
    private String headPic;
    private int ifzan;
    private Integer ifAttention;
    private Integer shopId;

    public Integer getId() {
        return id;
    }

    public String getMusic() {
        return music;
    }

    public String getRemark() {
        return remark;
    }

    public String getImage() {
        return image;
    }

    public Integer getZanNum() {
        return zanNum;
    }

    public String getHeadPic() {
        return headPic;
    }

    public int getIfzan() {
        return ifzan;
    }

    public Integer getIfAttention() {
        return ifAttention;
    }

    public Integer getShopId() {
        return shopId;
    }
}
