/*
 * Default check-result listener that turns a new-version result into an AppUpdater prompt, built
 * from the app and app name held in UpdateShare. FetchUpdateWorker registers it for non-silent
 * checks. Both new-version callbacks build the same prompt, and no-update or error results are
 * ignored.
 */
package com.youzan.apub.updatelib;

import com.youzan.apub.updatelib.updater.AppUpdater;

public class DefaultUpdateListener implements UpdateListener {

    private UpdateShare updateShare;

    DefaultUpdateListener(UpdateShare updateShare) {
        this.updateShare = updateShare;
    }

    @Override
    public void hasNewVersion(int packageId, String descrption, String url, String version, int type) {
        // A type equal to UpdateShare.FORCE_UPDATE marks the update as forced; any other type
        // leaves it optional.
        AppUpdater appUpdater = new AppUpdater.Builder(updateShare.getApp())
                .packageId(packageId)
                .content(descrption)
                .versionName(version)
                .url(url)
                .force(type == UpdateShare.FORCE_UPDATE)
                .title("版本更新")
                .app(updateShare.getAppName())
                .build();
        appUpdater.update();
    }

    @Override
    public void hasNewVersionForPage(int packageId, String descrption, String url, String version, int type,
                                     String pageName) {
        // The page name is not used, so a page-scoped result shows the same prompt as an app-wide
        // one.
        AppUpdater appUpdater = new AppUpdater.Builder(updateShare.getApp())
            .packageId(packageId)
            .content(descrption)
            .versionName(version)
            .url(url)
            .force(type == UpdateShare.FORCE_UPDATE)
            .title("版本更新")
            .app(updateShare.getAppName())
            .build();
        appUpdater.update();
    }

    @Override
    public void noUpdate() {

    }

    @Override
    public void onError(Throwable e) {

    }
}
