/*
 * Shows the detail of one notice. The static open() starts the screen with two string extras, and
 * initData() reads them and requests the notice by its main id, sending the encrypted user id,
 * login token and main id. When the response code is 0, the HTML at data.push.content is placed
 * inside the bundled web.html template, with tables and images widened to full width, and the page
 * is loaded into the WebView. Other outcomes show a toast, and the top-bar back button finishes
 * the activity.
 */
package com.valsavik.businessfastcircle.ui.message.notice;

import android.app.Activity;
import android.content.Intent;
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

import java.io.ByteArrayOutputStream;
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

/**
 * 消息通知详情页
 */

public class NoticeDetailActivity extends BaseActivity {

    private static final String TAG = "NoticeDetailActivity";

    /**
     * These extra keys are written by open() and read back in initData(), so the two places must
     * use the same constants.
     */
    private static final String EXTRA_MSG_ID      = "msg_id";

    private static final String EXTRA_MSG_MAIN_ID = "msg_main_id";

    private LinearLayout mBackLL;

    private TextView mTitleTV;

    private WebView mDetailWV;

    private String mMsgId;

    private String mMsgMainId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_notice_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.notice_detail));
        mDetailWV = (WebView) byId(R.id.vw_activity_notice_detail);
    }

    @Override
    public void initData() {
        // Either field is null if the activity was started without the matching extra.
        mMsgId = getIntent().getStringExtra(EXTRA_MSG_ID);
        mMsgMainId = getIntent().getStringExtra(EXTRA_MSG_MAIN_ID);
        getNoticeDetail();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
    }

    private void getNoticeDetail() {
        Map<String, String> params = new HashMap<>();
        // The static user bean is dereferenced directly, so a logged-in user must already be set
        // or this throws.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        // The notice is looked up by the main id alone.
        params.put("mainId", mMsgMainId);
        LogUtil.e(TAG, params.toString());
        // The parameter map is encrypted by RequestManager before it is sent.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getPushById(RequestManager.encryptParams(params))//对需要传递的参数进行加密
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String returnString) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, returnString);
                        try {
                            JSONObject jsonObject = new JSONObject(returnString);
                            // The info field is read before the code is checked, so a response
                            // without info fails into the data-exception toast even when the code
                            // is 0.
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // A code of 0 means success. For any other code, the server's info
                            // text is shown as the toast.
                            if (code == 0) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONObject pushObject = dataObject.getJSONObject("push");
                                showNewsDetail(pushObject.getString("content"));
                            } else {
                                ToastUtil.showShort(mActivity, info);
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
                        // A failed request gives a different toast depending on whether the device
                        // is offline or the server failed.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });

    }

    /**
     * 展示新闻资讯
     */
    private void showNewsDetail(String newsDetail) {
        // Jsoup turns the fragment into a full document, and html() serializes that document
        // before it is written into the template.
        String str = Jsoup.parse(newsDetail).html();
        StringBuilder sb = new StringBuilder();
        try {
            // web.html in the app assets is the page shell that receives the notice content.
            InputStream inputStream = mActivity.getAssets().open("web.html");
            // 先读完全部字节再整体解码，避免多字节字符被分块截断
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int len;
            // read() returns -1 at end of stream. Each chunk adds only the len bytes actually
            // read, for example 1024, 1024, then 300 for a 2348-byte file.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            sb.append(outputStream.toString("utf-8"));
            Document document = Jsoup.parse(sb.toString());
            // The template must contain an element with class text-content. Otherwise first()
            // gives null, and the resulting exception is not caught by the IOException handler.
            document.getElementsByClass("text-content").first().html(str);
            Elements tables = document.getElementsByTag("table");
            if (tables.size() != 0) {
                for (Element table : tables) {
                    // Forcing the width to 100% keeps wide tables inside the WebView's width.
                    table.attr("width", "100%");
                }
            }
            Elements imgs = document.getElementsByTag("img");
            if (imgs.size() != 0) {
                for (Element img : imgs) {
                    // This replaces any existing inline style, so images scale to the view width
                    // and keep their aspect ratio.
                    img.attr("style", "width:100%;height:auto");
                }
            }
            String dataStr = document.toString();
            // A null base URL means relative links and images in the content are not resolved
            // against any host.
            mDetailWV.loadDataWithBaseURL(null, dataStr, "text/html", "utf-8", null);
        } catch (IOException e) {
            // A failure to read the template is only printed, and the WebView stays empty.
            e.printStackTrace();
        }
    }

    /**
     * This is the entry point for showing a notice. The caller passes both ids, and only the main
     * id is used in the request.
     */
    public static void open(Activity context, String msgId, String msgMainId) {
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra(EXTRA_MSG_ID, msgId);
        intent.putExtra(EXTRA_MSG_MAIN_ID, msgMainId);
        context.startActivity(intent);
    }

}
