package com.valsavik.businessfastcircle.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitManager {
    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    public static Map<String, String> mBaseUrlMap = new HashMap<>();

    /**
     * 超时时间
     */
    private static final long DEFAULT_TIMEOUT = 10;

    private long mConnectTimeout, mReadTimeout, mWriteTimeout;
    private String mBaseUrl;

    private RetrofitManager(final Builder builder) {
        mConnectTimeout = builder.mConnectTimeout;
        mReadTimeout = builder.mReadTimeout;
        mWriteTimeout = builder.mWriteTimeout;
        mBaseUrl = builder.mBaseUrl;

        initRetrofit();
    }

    private void initRetrofit() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new BaseUrlInterceptor())
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(mConnectTimeout, TimeUnit.SECONDS)
                .writeTimeout(mWriteTimeout, TimeUnit.SECONDS)
                .readTimeout(mReadTimeout, TimeUnit.SECONDS)
                .build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(mOkHttpClient)
                .build();
    }

    private class BaseUrlInterceptor implements Interceptor{

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl oldHttpUrl = request.url();

            Request.Builder builder = request.newBuilder();
            List<String> strings = request.headers("urlname");
            if(strings!=null&&strings.size()>0){
                builder.removeHeader("urlname");
                String headerValue = strings.get(0); //从请求头获取要使用的 baseUrl 的 key
                HttpUrl baseUrl;
                if (!TextUtils.isEmpty(mBaseUrlMap.get(headerValue))) {
                    baseUrl = HttpUrl.parse(mBaseUrlMap.get(headerValue));
                }else{
                    baseUrl = oldHttpUrl;
                }
                HttpUrl newFullUrl = oldHttpUrl.newBuilder() //用新的 baseUrl 替换原地址的协议、主机和端口
                        .scheme(baseUrl.scheme())//http协议如：http或者https
                        .host(baseUrl.host())//主机地址
                        .port(baseUrl.port())//端口
                        .build();
                Log.e("Url", "intercept: " + newFullUrl.toString());
                return chain.proceed(builder.url(newFullUrl).build());
            }
            return  chain.proceed(request);
        }
    }

    public <T> T createRequest(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }


    public final static class Builder {
        private long mConnectTimeout = DEFAULT_TIMEOUT;
        private long mReadTimeout = DEFAULT_TIMEOUT;
        private long mWriteTimeout = DEFAULT_TIMEOUT;
        private String mBaseUrl;

        public Builder baseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        public Builder connectTimeout(long connectTimeout) {
            mConnectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(long readTimeout) {
            mReadTimeout = readTimeout;
            return this;
        }

        public Builder writeTimeout(long writeTimeout) {
            mWriteTimeout = writeTimeout;
            return this;
        }

        public RetrofitManager build() {
            return new RetrofitManager(this);
        }
    }
}
