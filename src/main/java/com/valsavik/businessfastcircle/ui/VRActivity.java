/*
 * Shows a web page in a WebView under a title bar, for a URL passed in by whoever starts the
 * screen through open. After the layout from getContentViewId is set, initView finds the views,
 * initData reads the "url" extra and configures and loads the WebView, and initEvent wires the
 * back button to onClick. initData uses the WebView that initView looked up, so it has to run
 * after it.
 */
package com.valsavik.businessfastcircle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;

/**
 * Description：VR虚拟现实界面
 */
public class VRActivity extends BaseActivity {

    private LinearLayout mBackLL;
    private TextView mTitleTV;

    private WebView mWebView;

    /**
     * Comes from the "url" extra written by open, and is null if the activity is started without
     * that extra.
     */
    private String mUrl;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_vr;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.vr_title));

        mWebView = (WebView) byId(R.id.wb_activity_vr);
    }

    @Override
    public void initData() {
        // The key has to match the one open puts into the Intent.
        mUrl = getIntent().getStringExtra("url");

        mWebView.loadUrl(mUrl);
        // webView与js交互
        WebSettings settings = mWebView.getSettings();
        // 如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached
        // responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(false);//不支持缩放
        settings.setBuiltInZoomControls(false);//不使用内置缩放控件
        settings.setDisplayZoomControls(true);//显示webview缩放按钮

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // >=5.0允许加载http与https混合的页面
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Installing a WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);   //在当前的webview中跳转到新的url

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The WebView's resources are released before the activity goes, and the field is cleared
        // so the destroyed view is not held.
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    /**
     * @param context 上下文
     * @param url     链接
     */
    public static void open(Activity context, String url) {
        Intent intent = new Intent(context, VRActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Back is the only view registered with this listener, through initEvent.
        if (v.getId() == R.id.ll_layout_top_bar_back) {
            finish();
        }
    }
}
