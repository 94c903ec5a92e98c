/*
 * Keeps SDK settings in one private SharedPreferences file: two new-login flags and the SDK server
 * base URL, each written with apply so a read right after sees it. Unset flags read as false.
 * ApiResponseParserTest shows handleInit writing both flags, and MReqPublic reads the URL to build
 * its request address.
 */
package com.torvato.sdk.m.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK配置：新设备登录标记与SDK服务器地址
 */
public class MConfigManager {
    private static final String PREFS_NAME = "torvato_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setIsNewLogin(Context context, boolean isNew) {
        prefs(context).edit().putBoolean("is_new_login", isNew).apply();
    }

    public static void setIsNewLoginAfterChannel(Context context, boolean isNew) {
        prefs(context).edit().putBoolean("is_new_login_after_channel", isNew).apply();
    }

    public static boolean getIsNewLoginAfterChannel(Context context) {
        return prefs(context).getBoolean("is_new_login_after_channel", false);
    }

    /**
     * SDK服务器地址，由游戏设置，如 http://127.0.0.1:8080
     */
    public static void setServerUrl(Context context, String url) {
        // Saved unchecked; MReqPublic appends /login to it directly.
        prefs(context).edit().putString("server_url", url).apply();
    }

    public static String getServerUrl(Context context) {
        return prefs(context).getString("server_url", "");
    }
}
