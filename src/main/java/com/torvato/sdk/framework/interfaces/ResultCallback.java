/*
 * Callback with no payload on success and a message on failure, as DataCipherUtils.showWebDialog
 * uses it.
 */
package com.torvato.sdk.framework.interfaces;

/**
 * 结果回调
 */
public interface ResultCallback {
    void onSuccess();

    void onFail(String msg);
}
