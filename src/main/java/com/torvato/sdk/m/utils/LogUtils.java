/*
 * Sends debug and info messages to the Android log under one fixed tag, with no filtering of its
 * own.
 */
package com.torvato.sdk.m.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {
    private static final String TAG = "TorvatoSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
