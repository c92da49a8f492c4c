/*
 * Describes one release as read from a check. Like PageInfo it has only getters, so a new instance
 * holds nulls and zeros until its fields are filled.
 */
package com.youzan.apub.updatelib.model;

import java.util.List;

/**
 * A release: updateType 1 is a forced update; control 0 announces it to the app, 1 also to the
 * pages in params.upgradeControl.
 */
public class VersionInfo {
    private int packageId;
    private String version;
    private String description;
    private String fileUrl;
    private int updateType;
    private int control;
    /**
     * May be null, and so may its upgradeControl list; each entry names a page for the page
     * announcement.
     */
    private Params params;

    public int getPackageId() {
        return packageId;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getControl() {
        return control;
    }

    public Params getParams() {
        return params;
    }

    public static class Params {
        private List<PageInfo> upgradeControl;

        public List<PageInfo> getUpgradeControl() {
            return upgradeControl;
        }
    }
}
