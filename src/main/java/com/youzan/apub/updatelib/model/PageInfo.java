/*
 * Holds one page entry of a release. It has only getters, so an instance made with new keeps null
 * texts and update type 0.
 */
package com.youzan.apub.updatelib.model;

/** A page that announces the update when it is created: its simple class name, text and update type. */
public class PageInfo {
    private String pageName;
    private String description;
    private int updateType;

    public String getPageName() {
        return pageName;
    }

    public String getDescription() {
        return description;
    }

    public int getUpdateType() {
        return updateType;
    }
}
