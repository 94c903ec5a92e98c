/*
 * Keeps three JSON objects in static fields visible to the whole package. Each setter only
 * replaces the reference, with no null check and no copy, so later readers see the last object
 * passed in, shared with the caller.
 */
package com.torvato.sdk.core.http;

import org.json.JSONObject;

/**
 * 初始化接口数据的保存
 */
public class InitDataHandler {
    static JSONObject commonData;
    static JSONObject passiveNetwork;
    static JSONObject channelData;

    public static void initCommonData(JSONObject common) {
        commonData = common;
    }

    public static void initPassiveNetwork(JSONObject common) {
        passiveNetwork = common;
    }

    public static void handleChannelData(JSONObject channel) {
        channelData = channel;
    }
}
