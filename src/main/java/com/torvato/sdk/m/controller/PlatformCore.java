/*
 * Base class for a channel platform: the game gives it a PlatformConfig and a PlatformCallBack,
 * then calls mInit and the login, pay, role and lifecycle hooks, which do nothing here until a
 * subclass overrides them. Subclasses report login and switch outcomes through the
 * handleLoginAndSwitch helpers, which pick the login or switch methods of the stored callback.
 * mLoginSuccess parses an SDK server reply with the context saved by mInit, so mInit must run
 * first, and the callback must be set before any outcome is reported.
 */
package com.torvato.sdk.m.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvato.sdk.core.http.ApiResponseParser;
import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.torvato.sdk.m.interfaces.PlatformCallBack;
import com.torvato.sdk.m.model.PlatformConfig;
import com.torvato.sdk.m.utils.LogUtils;

import java.util.HashMap;

/**
 * 渠道平台基类：游戏传入配置与回调，渠道子类实现各接口
 */
public abstract class PlatformCore {
    /**
     * Set only by mInit; a subclass that overrides mInit without calling super leaves it null for
     * mLoginSuccess.
     */
    private Context context;
    private PlatformConfig platformConfig;
    private PlatformCallBack platformCallBack;

    public void setPlatformConfig(PlatformConfig platformConfig) {
        this.platformConfig = platformConfig;
    }

    public PlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    public void setPlatformCallBack(PlatformCallBack platformCallBack) {
        this.platformCallBack = platformCallBack;
    }

    public PlatformCallBack getPlatformCallBack() {
        return platformCallBack;
    }

    public void mInit(Context context) {
        this.context = context;
    }

    /**
     * Empty default hooks: a channel subclass overrides only the calls it supports, and the rest
     * stay silent no-ops.
     */
    public void mUserLogin(Context context) {
    }

    public void mUserSwitch(Context context) {
    }

    public void mUserPay(Context context, HashMap<String, String> params) {
    }

    public void mExitGame(Context context) {
    }

    public void mRoleCreate(HashMap<String, String> params) {
    }

    public void mRoleEnterGame(HashMap<String, String> params) {
    }

    public void mRoleUpgrade(HashMap<String, String> params) {
    }

    public void mOnRestart() {
    }

    public void mOnStart() {
    }

    public void mOnResume() {
    }

    public void mOnPause() {
    }

    public void mOnStop() {
    }

    public void mOnDestroy() {
    }

    public void mOnActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void mOnNewIntent(Intent intent) {
    }

    public void mOnConfigurationChanged(Configuration newConfig) {
    }

    protected void sendLog(String msg) {
        LogUtils.debug(msg);
    }

    /**
     * The context must be an Activity; any other Context fails the cast with ClassCastException.
     */
    protected void runOnUiThread(Context context, Runnable runnable) {
        ((Activity) context).runOnUiThread(runnable);
    }

    /**
     * 渠道登录成功事件
     */
    protected void postEventPlatformLoginSuccess() {
        // Only writes an info log line here; no other action follows.
        LogUtils.info("渠道登录成功");
    }

    /**
     * SDK服务器登录结果解析
     */
    protected void mLoginSuccess(String result, MLoginCallback callback) {
        // Uses the context saved by mInit, not a parameter; handleLogin then reports to the given
        // callback with a bundle or a failure message.
        new ApiResponseParser(context).handleLogin(result, callback);
    }

    /**
     * isSwitch picks the switch pair of callback methods over the login pair, so one subclass code
     * path serves both flows.
     */
    protected void handleLoginAndSwitchCallbackBundle(boolean isSwitch, Bundle bundle) {
        if (isSwitch) {
            platformCallBack.onSwitchSuccess(bundle);
        } else {
            platformCallBack.onLoginSuccess(bundle);
        }
    }

    protected void handleLoginAndSwitchCallbackFail(boolean isSwitch, String msg) {
        if (isSwitch) {
            platformCallBack.onSwitchFail(msg);
        } else {
            platformCallBack.onLoginFail(msg);
        }
    }

    protected void handleLoginAndSwitchCallbackCancel(boolean isSwitch) {
        // A cancel is reported as a failure with a fixed text: true gives "switch_cancel", false
        // gives "login_cancel".
        handleLoginAndSwitchCallbackFail(isSwitch, isSwitch ? "switch_cancel" : "login_cancel");
    }
}
