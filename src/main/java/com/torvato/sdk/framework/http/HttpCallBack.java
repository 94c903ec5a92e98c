/*
 * Callback for a request that yields text on success, or a numeric code and message on failure.
 */
package com.torvato.sdk.framework.http;

/**
 * 网络请求结果回调
 */
public interface HttpCallBack {
    void onSuccess(String result);

    void onFail(int code, String msg);
}
