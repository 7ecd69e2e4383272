package com.valsavik.businessfastcircle.bean;

import java.util.List;

/**
 * 省市区 (from sykq/product/chinaList: provList, each with cityList, each with areaList)
 */
public class CountyBean {
    private List<Province> mProvinceList;

    public List<Province> getProvinceList() {
        return mProvinceList;
    }

    public void setProvinceList(List<Province> provinceList) {
        mProvinceList = provinceList;
    }

    public static class Province {
        private String mId;
        private String mName;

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
    }

    public static class City {
        private String mId;
        private String mName;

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
    }

    public static class Area {
        private String mId;
        private String mName;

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
    }
}
