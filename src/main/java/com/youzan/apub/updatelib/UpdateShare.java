/*
 * Holds the per-app state that initialization fills and every worker task reads, including the
 * condition map sent with version checks. It also defines the integer codes used for update type
 * and result state.
 */
package com.youzan.apub.updatelib;

import android.app.Application;

import java.util.HashMap;
import java.util.UUID;

/**
 * NORMAL_UPDATE and STATE_FAILED share the value 0, and FORCE_UPDATE and STATE_SUCCED share 1, so
 * a value alone doesn't tell which pair it belongs to.
 */
public class UpdateShare {
    /**
     * 正常更新
     */
    public static final int NORMAL_UPDATE = 0;
    /**
     * 强制更新
     */
    public static final int FORCE_UPDATE = 1;
    /**
     * 失败
     */
    public static final int STATE_FAILED = 0;
    /**
     * 成功
     */
    public static final int STATE_SUCCED = 1;

    private Application app;
    private String channel;
    private String appName;
    private String apubKey;
    /**
     * Kept as a UUID; checkVersion sends its toString form.
     */
    private UUID deviceToken;
    private String version;
    private String applicationId;
    /**
     * Created with the object and never reassigned, so getConditions hands out this live map, and
     * edits made through it are what checkVersion serializes.
     */
    private HashMap<String, String> conditions = new HashMap<>();

    public Application getApp() {
        return app;
    }

    public String getAppName() {
        return appName;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApubKey() {
        return apubKey;
    }

    public String getChannel() {
        return channel;
    }

    public HashMap<String, String> getConditions() {
        return conditions;
    }

    public UUID getDeviceToken() {
        return deviceToken;
    }

    public String getVersion() {
        return version;
    }

    public void setApp(Application app) {
        this.app = app;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setApubKey(String apubKey) {
        this.apubKey = apubKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceToken(UUID deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
