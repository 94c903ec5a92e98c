/*
 * Callbacks the game implements to hear init, login, switch and pay outcomes; PlatformCore routes
 * login and switch results to the matching pair.
 */
package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

/**
 * 游戏接收的平台回调
 */
public interface PlatformCallBack {
    void onInitSuccess();

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String msg);

    void onSwitchSuccess(Bundle bundle);

    void onSwitchFail(String msg);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String msg);
}
