package com.valsavik.businessfastcircle.bean;

/**
 * Gson body of the secondStep/* answers: {"code":0,"info":"...","data":...}. Only data is read;
 * it comes back as a List or a Map that GSonUtil converts to the item bean.
 */
public class Result {
    private Object data;

    public Object getData() {
        return data;
    }
}
