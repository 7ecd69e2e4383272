/*
 * Pairs a product id with an int collect value; the setters accept any value, and unset fields
 * read null and 0.
 */
package com.valsavik.businessfastcircle.event;

public class UpdateProductCollectStatusEvent {
    private int mCollect;
    private String mProductId;

    public int getCollect() {
        return mCollect;
    }

    public void setCollect(int collect) {
        mCollect = collect;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }
}
