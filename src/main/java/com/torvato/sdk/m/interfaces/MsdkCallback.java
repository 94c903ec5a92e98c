/*
 * Callback carrying result values in a Bundle on success and a message on failure.
 */
package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

/**
 * SDK结果回调
 */
public interface MsdkCallback {
    void onSuccess(Bundle bundle);

    void onFail(String msg);
}
