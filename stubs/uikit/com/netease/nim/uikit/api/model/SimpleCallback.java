// Stand-in for the NetEase IM UI kit: the one-method answer of the kit's providers.
package com.netease.nim.uikit.api.model;

public interface SimpleCallback<T> {

    /**
     * @param code 失败时为错误码，成功时为 200
     */
    void onResult(boolean success, T result, int code);
}
