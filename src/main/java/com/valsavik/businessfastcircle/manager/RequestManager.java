package com.valsavik.businessfastcircle.manager;

import android.util.Base64;

import com.valsavik.businessfastcircle.net.RetrofitManager;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The one Retrofit client of the app and the encryption of request parameters.
 * <p>
 * Every request sends its whole parameter map as one form field {@code data}: the map as a JSON
 * object, encrypted with AES under the key of the app's setting {@code request_key}, in Base64.
 * The server decrypts it and reads the fields by their names.
 */
public class RequestManager {

    /**
     * Base URL of the app's back end; the setting {@code bfc.server.url} (a system property)
     * points it at another host, and {@link #setBaseUrl(String)} changes it at run time.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";
    private static final String REQUEST_KEY = System.getProperty("bfc.request.key", "bfc-request-key1");
    private static final String PARAM_NAME = "data";

    /**
     * Address of the back end's push socket, which the signed-in user's id is appended to; the
     * setting {@code bfc.socket.url} points it at another host.
     */
    public static String mSocketUrl = System.getProperty("bfc.socket.url", "ws://127.0.0.1:8081/");

    public static RetrofitManager mRetrofitManager = build(System.getProperty("bfc.server.url", DEFAULT_BASE_URL));

    /**
     * WeChat's and Weibo's web APIs (sns/*, 2/users/show.json: api.weixin.qq.com and api.weibo.com on a
     * device), which the requests marked with the header "urlname" reach through RetrofitManager.mBaseUrlMap;
     * the settings {@code bfc.wechat.url} and {@code bfc.weibo.url} point them at another host.
     */
    public static final String DEFAULT_SIGN_IN_URL = "http://127.0.0.1:8082/";

    static {
        RetrofitManager.mBaseUrlMap.put("wechat", System.getProperty("bfc.wechat.url", DEFAULT_SIGN_IN_URL));
        RetrofitManager.mBaseUrlMap.put("weibo", System.getProperty("bfc.weibo.url", DEFAULT_SIGN_IN_URL));
    }

    private static RetrofitManager build(String baseUrl) {
        return new RetrofitManager.Builder().baseUrl(baseUrl).build();
    }

    public static void setBaseUrl(String baseUrl) {
        mRetrofitManager = build(baseUrl);
    }

    public static Map<String, String> encryptParams(Map<String, String> params) {
        Map<String, String> encrypted = new HashMap<>();
        try {
            String json = new JSONObject(params).toString();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(REQUEST_KEY.getBytes(Charset.forName("UTF-8")), "AES"));
            byte[] bytes = cipher.doFinal(json.getBytes(Charset.forName("UTF-8")));
            encrypted.put(PARAM_NAME, Base64.encodeToString(bytes, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return encrypted;
    }
}
