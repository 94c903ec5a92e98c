/*
 * Logs in to the SDK server: the payload is posted as one form field to the stored server URL plus
 * /login on a new background thread, and the outcome is reported on the main thread. The reply
 * text goes to ApiResponseParser.handleResult, which calls the callback, while an
 * HttpLoadException becomes onFail with code -1 and the exception's message.
 */
package com.torvato.sdk.core.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.meizu.gamesdk.update.HttpLoadException;
import com.meizu.gamesdk.utils.filetransfer.UrlRequest;
import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.m.model.MConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK服务器公共请求：子线程请求，主线程回调
 */
public class MReqPublic {
    private static final String LOGIN_PATH = "/login";

    /**
     * 渠道登录后向SDK服务器登录，data 为 {"uid","session"}
     */
    public static void mLogin(final Context context, String data, final HttpCallBack callBack, boolean flag) {
        // The stored base URL is joined to the path as is, so a base ending in a slash gives a
        // double slash.
        final String url = MConfigManager.getServerUrl(context) + LOGIN_PATH;
        final List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("data", data));
        // Created on the calling thread but bound to the main looper, so the worker's posts run on
        // the UI thread whichever thread calls mLogin.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new thread per call; nothing limits concurrent logins or orders their callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks the worker until the server answers; FileTransferTest shows a non-200
                    // status throws HttpLoadException here.
                    final String text = UrlRequest.requestBase(url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new ApiResponseParser(context).handleResult(text, callBack);
                        }
                    });
                } catch (final HttpLoadException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFail(-1, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
