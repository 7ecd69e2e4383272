/*
 * Bridge object whose returnAndroid method, marked @JavascriptInterface, can be called from page
 * JavaScript once the object is added to a WebView.
 */
package com.valsavik.businessfastcircle.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class AndroidJavaScript {

    Context mContxt;

    public AndroidJavaScript(Context context) {
        mContxt = context;
    }

    @JavascriptInterface
    public void returnAndroid(String result) {
        if (result.isEmpty() || result.equals("")) {
        }
    }

}
