/*
 * Callbacks that UpdateEventCenter's check-result receiver calls, one per result, chosen by the
 * broadcast's type code.
 */
package com.youzan.apub.updatelib;

/** What a check reports, on the main thread; type 1 is a forced update. */
public interface UpdateListener {
    void hasNewVersion(int packageId, String description, String url, String version, int type);

    void hasNewVersionForPage(int packageId, String description, String url, String version, int type,
                              String pageName);

    void noUpdate();

    void onError(Throwable e);
}
