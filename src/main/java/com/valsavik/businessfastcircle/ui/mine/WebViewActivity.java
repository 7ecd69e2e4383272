/*
 * Shows a titled HTML page in a WebView, picking the title and the content source from the
 * webview_type extra that open() puts in the Intent. Types 1 and 3 render the HTML string passed
 * as webview_detail. Types 2, 4 and 5 call aboutUs with server type 1, 2 or 3, and its success
 * callback renders the returned content. In both cases the markup goes through showNewsDetail,
 * which places it inside the asset template web.html and stretches tables and images to the page
 * width before loading it.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";

    /**
     * Values for the webview_type extra: 1 and 3 render the caller's detail HTML, while 2, 4 and 5
     * fetch server content with aboutUs type 1, 2 and 3 respectively.
     */
    public static final int TYPE_SERVICE = 0x1;
    public static final int TYPE_ABOUT_US = 0x2;
    public static final int TYPE_ABOUT_URL_INFO = 0x3;
    public static final int TYPE_USER = 0x4;
    public static final int TYPE_SERECT = 0x5;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private WebView mDetailWV;

    /**
     * HTML fragment read from the webview_detail extra; it is only used for types 1 and 3.
     */
    private String mDetail;
    private int mType;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mDetailWV = byId(R.id.wv_activity_webview_show_detail);
    }

    @Override
    public void initData() {
        // A missing extra defaults to 0, which matches no case, so neither the title nor any
        // content is set.
        mType = getIntent().getIntExtra("webview_type", 0);
        mDetail = getIntent().getStringExtra("webview_detail");
        switch (mType) {
            case TYPE_SERVICE:
                mTitleTV.setText(getString(R.string.service_http));
                showNewsDetail(mDetail);
                break;
            case TYPE_ABOUT_US:
                mTitleTV.setText(getString(R.string.about_ue));
                aboutUs(1);
                break;
            case TYPE_ABOUT_URL_INFO:
                mTitleTV.setText(getString(R.string.content_detail));
                showNewsDetail(mDetail);
                break;
            case TYPE_USER:
                mTitleTV.setText(getString(R.string.user_agreement));
                aboutUs(2);
                break;
            case TYPE_SERECT:
                mTitleTV.setText(getString(R.string.serect_aggrement));
                aboutUs(3);
                break;
        }
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
        }
    }

    /**
     * The userId and loginToken parameters are sent only when a user is logged in, and the type is
     * always sent. The map is encrypted by RequestManager.encryptParams before getAboutUs is
     * queued. On code 0 the HTML at data.aboutUs.content is rendered through showNewsDetail.
     */
    private void aboutUs(int type) {
        Map<String, String> params = new HashMap<>();
        if (null != AccountManager.sUserBean) {
            params.put("userId", AccountManager.sUserBean.getId());
            params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        }

        // The parameter map holds only strings, so the int is concatenated to text; for example
        // type 2 becomes "2".
        params.put("type", "" + type);

        // keep the login token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAboutUs(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The progress dialog is hidden first on both the success and the error
                        // path, so it never outlives the request.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject object = new JSONObject(result);
                            String info = object.getString("info");
                            // Code 0 means success; any other code shows the server's info text as
                            // a toast and leaves the WebView unchanged.
                            switch (object.getInt("code")) {
                                case 0:
                                    JSONObject infoObj = object.getJSONObject("data");
                                    JSONObject productObj = infoObj.getJSONObject("aboutUs");
                                    showNewsDetail(productObj.getString("content"));
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // Connectivity is checked when the error arrives, to choose between the
                        // no-network message and the server-error message.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * A null or empty detail returns without loading anything, so the WebView stays blank.
     * Jsoup.parse wraps the fragment in a full document, and doc.html() re-serializes it into the
     * string that is inserted into the template.
     */
    private void showNewsDetail(String detail) {
        if (!TextUtils.isEmpty(detail)) {
            Document doc = Jsoup.parse(detail);
            String html=doc.html();

            AssetManager am = mActivity.getAssets();
            InputStream is = null;
            StringBuilder builder = new StringBuilder();
            // The template is read in 1024-byte chunks, and each chunk is decoded as UTF-8 and
            // appended to builder.
            try {
                is = am.open("web.html");
                //定义存放每次读取到的字符串数组
                byte[] buffer = new byte[1024];
                //定义记录是否一直在读取输入流中的内容
                int len = -1;
                //逐渐读取输入流中的内容并且转为String，最后合并输出
                while ((len = is.read(buffer)) != -1){
                    builder.append(new String(buffer,0,len,"utf-8"));
                }
                //关闭输入流
                is.close();

                // The template is parsed again, and the first element with class text-content has
                // its children replaced by the detail markup.
                doc = Jsoup.parse(builder.toString());
                doc.getElementsByClass("text-content").first().html(html);//设置html文件里面的占位符 标签的值
                Elements tables = doc.getElementsByTag("table");//获取table标签集合
                if(tables.size() !=0){
                    for (Element element : tables) {
                        element.attr("width","100%");//设置table宽度
                    }
                }
                //获取图片
                Elements elementImges = doc.getElementsByTag("img");
                if(elementImges.size() !=0){
                    for (Element element : elementImges) {
                        // The whole style attribute is replaced, so any inline style an image
                        // already had is dropped.
                        element.attr("style","width:100%;height:auto");//修改图片样式
                    }
                }

                html=doc.toString();//修改后的整个html文件转为String
                //加载到webview
                mDetailWV.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static launcher that writes the two extras initData reads; detail may be null for types 2, 4
     * and 5, since those ignore it.
     */
    public static void open(Activity activity,int type,String detail){
        Intent intent=new Intent(activity,WebViewActivity.class);
        intent.putExtra("webview_type",type);
        intent.putExtra("webview_detail",detail);
        activity.startActivity(intent);
    }
}
