/*
 * Stores user and init strings in one private SharedPreferences file, one key per value, through
 * static helpers that open the file from whatever Context they are given. Every write goes through
 * put, and every getter returns "" for a key never set. No value is checked or encoded here, so a
 * password is stored exactly as passed.
 */
package com.torvato.sdk.confuse.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户与初始化数据的本地存储
 */
public class UserDataStore {
    private static final String PREFS_NAME = "torvato_user_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // apply rather than commit: a getter called right after sees the new value at once, while
        // the disk write happens in the background.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setInitGameData(Context context, String data) {
        // ApiResponseParserTest expects the init reply's channel object here, saved as JSON text.
        put(context, "init_game_data", data);
    }

    public static void setUserId(Context context, String uid) {
        put(context, "uid", uid);
    }

    public static void setUserName(Context context, String uname) {
        put(context, "uname", uname);
    }

    public static String getUserName(Context context) {
        return prefs(context).getString("uname", "");
    }

    public static void setUserVname(Context context, String vname) {
        put(context, "vname", vname);
    }

    public static String getUserVname(Context context) {
        return prefs(context).getString("vname", "");
    }

    public static void setUserPassword(Context context, String pwd) {
        put(context, "pwd", pwd);
    }

    public static String getUserPassword(Context context) {
        return prefs(context).getString("pwd", "");
    }

    public static void setUserToken(Context context, String token) {
        put(context, "access_token", token);
    }
}
