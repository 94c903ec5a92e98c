/*
 * Thin wrappers over JSONObject's opt getters, so a missing key yields null, "" or 0 instead of a
 * JSONException; the object passed in must itself be non-null.
 */
package com.torvato.sdk.framework.utils;

import org.json.JSONObject;

/**
 * JSON取值，缺少的键返回 null、"" 或 0
 */
public class JsonUtils {

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        return jsonObject.optJSONObject(key);
    }

    public static String getString(JSONObject jsonObject, String key) {
        return jsonObject.optString(key);
    }

    public static int getInt(JSONObject jsonObject, String key) {
        return jsonObject.optInt(key);
    }
}
