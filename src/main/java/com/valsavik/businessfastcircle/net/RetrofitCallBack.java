package com.valsavik.businessfastcircle.net;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a request's body text to onSuccess, and a failed call or a non-2xx answer to onError.
 * Retrofit calls both on the main thread.
 */
public abstract class RetrofitCallBack<T extends String> implements Callback<String> {

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onError(new RuntimeException("HTTP " + response.code()));
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        onError(t);
    }

    public abstract void onSuccess(String result);

    public abstract void onError(Throwable e);
}
