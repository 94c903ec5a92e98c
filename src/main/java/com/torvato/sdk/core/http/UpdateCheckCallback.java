/*
 * Resumes initialisation once the init web dialog closes. ApiResponseParser.handleInit gives an
 * instance to showWebDialog, and either outcome calls parser.checkUpdate with the saved data and
 * the original HttpCallBack, so a failed dialog does not stop init.
 */
package com.torvato.sdk.core.http;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.interfaces.ResultCallback;

import org.json.JSONObject;

/**
 * 更新检查回调组件
 * 封装更新检查的回调逻辑，处理成功和失败两种情况
 */
public class UpdateCheckCallback implements ResultCallback {

    final ApiResponseParser parser;
    final JSONObject data;
    final HttpCallBack callback;

    UpdateCheckCallback(ApiResponseParser parser, JSONObject data, HttpCallBack callback) {
        this.parser = parser;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onFail(String msg) {
        parser.checkUpdate(data, callback);
    }

    @Override
    public void onSuccess() {
        parser.checkUpdate(data, callback);
    }
}
