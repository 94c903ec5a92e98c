/*
 * Immutable pair of app id and app key that the game hands to PlatformCore, fixed at construction.
 */
package com.torvato.sdk.m.model;

/**
 * 游戏传入的渠道配置
 */
public class PlatformConfig {
    private final String mAppId;
    private final String mAppKey;

    public PlatformConfig(String mAppId, String mAppKey) {
        this.mAppId = mAppId;
        this.mAppKey = mAppKey;
    }

    public String getmAppId() {
        return mAppId;
    }

    public String getmAppKey() {
        return mAppKey;
    }
}
