/*
 * Holds the library's app-wide settings in one lazily created instance: the texts the dialog and
 * notification use, whether downloads are silent or show notification progress, and the delay
 * before an update is announced. The library reads these values on each use, so a setter takes
 * effect from the next read.
 */
package com.youzan.apub.updatelib;

import android.app.Application;
import android.content.Context;

public class UpdateCustomConfig {
    private final MultiLanguageData multiLanguageData = new MultiLanguageData();
    private boolean silentUpdate;
    private boolean notificationProgressSupport = true;
    private long delayNotifyUpdateTime;

    /**
     * The holder class is initialised on the first get(), and the JVM's class initialisation makes
     * that creation happen exactly once.
     */
    private static class InstanceHolder {
        private static final UpdateCustomConfig instance = new UpdateCustomConfig();
    }

    public static UpdateCustomConfig get() {
        return InstanceHolder.instance;
    }

    /** The texts the library shows; an app may set them in its own language. */
    public MultiLanguageData getMultiLanguageData() {
        return multiLanguageData;
    }

    /**
     * Always returns the library's own drawable, and there is no setter for it.
     */
    public int getAppNotificationIronRes() {
        return R.drawable.update_notification_icon;
    }

    /** Whether the download shows its progress in a notification and starts the install itself. */
    public boolean isNotificationProgressSupport() {
        return notificationProgressSupport;
    }

    public void setNotificationProgressSupport(boolean notificationProgressSupport) {
        this.notificationProgressSupport = notificationProgressSupport;
    }

    /** How long after a new version is first opened before the next update is announced, in ms. */
    public long getDelayNotifyUpdateTime(Context context) {
        return delayNotifyUpdateTime;
    }

    public void setDelayNotifyUpdateTime(long delayNotifyUpdateTime) {
        this.delayNotifyUpdateTime = delayNotifyUpdateTime;
    }

    /** Whether a check downloads the new version at once, without asking. */
    public boolean isSilentUpdate(Application application) {
        return silentUpdate;
    }

    public void setSilentUpdate(boolean silentUpdate) {
        this.silentUpdate = silentUpdate;
    }

    /**
     * Public fields with defaults that an app sets directly. downloadProgressFormat must keep
     * {progress}, which AppUpdater replaces with the whole percent.
     */
    public static class MultiLanguageData {
        public String downloading = "正在下载";
        public String downloadProgress = "下载进度";
        public String downloadFinish = "下载完成";
        public String clickToInstall = "点击安装";
        public String downloadProgressFormat = "下载进度 {progress}%";
        public String update = "立即更新";
        public String later = "以后再说";
    }
}
