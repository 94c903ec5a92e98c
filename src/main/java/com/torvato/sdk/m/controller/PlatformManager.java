/*
 * Serializes a string map to JSON text, one string property per entry, so a map holding a=1
 * becomes {"a":"1"}.
 */
package com.torvato.sdk.m.controller;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 平台工具
 */
public class PlatformManager {

    public static String mapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }
}
