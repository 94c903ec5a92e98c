/*
 * Login callback that adds onSwitch to the bundle success and message failure of MsdkCallback.
 */
package com.torvato.sdk.m.interfaces;

/**
 * 登录结果回调
 */
public interface MLoginCallback extends MsdkCallback {
    void onSwitch();
}
