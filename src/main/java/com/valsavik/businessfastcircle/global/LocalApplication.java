package com.valsavik.businessfastcircle.global;

public class LocalApplication extends android.app.Application {
    private static LocalApplication sInstance;

    public static LocalApplication getInstance() {
        return sInstance;
    }

    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
