/*
 * Persists, in a private SharedPreferences file, the package id and version recorded before an
 * install, plus the version id and code of the most recent failed report. Pre-install values are
 * cached in memory after the first read. Saving or clearing writes synchronously with commit and
 * resets the caches, so the next getter reloads from storage.
 */
package com.youzan.apub.updatelib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class ReportSp {

    private final String preInstallPackageIdKey = "key_preInstallPackageId_1";
    private final String preInstallVersionKey = "key_preInstallVersion_1";
    private final String recentFailedVersionKey = "recentReportFailedVersionID_1";
    private final String recentFailedCodeKey = "recentReportFailedCode_1";
    private String cachedPreInstallVersion;
    /**
     * -1 and null mean not yet loaded.
     */
    private int cachedPreInstallPackageId = -1;

    private SharedPreferences preferences;

    public ReportSp(Application application) {
        preferences = application.getSharedPreferences("com_youzan_update_report", Context.MODE_PRIVATE);
    }

    @SuppressLint("ApplySharedPref")
    public void clearReportData() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(preInstallPackageIdKey, 0);
        // A null string removes the key, so getPreInstallVersion then returns its empty default,
        // while the package id reads back as 0.
        edit.putString(preInstallVersionKey, null);
        edit.commit();
        cachedPreInstallPackageId = -1;
        cachedPreInstallVersion = null;
    }

    public int getPreInstallPackageId() {
        // Read once, then served from the cache until a save or clear; when nothing is stored the
        // result is 0.
        if (cachedPreInstallPackageId == -1) {
            cachedPreInstallPackageId = preferences.getInt(preInstallPackageIdKey, 0);
        }
        return cachedPreInstallPackageId;
    }

    public String getPreInstallVersion() {
        if (cachedPreInstallVersion == null) {
            cachedPreInstallVersion = preferences.getString(preInstallVersionKey, "");
        }
        return cachedPreInstallVersion;
    }

    @SuppressLint("ApplySharedPref")
    public void saveRecentReportFailedInfo(int versionId, int code) {
        preferences.edit()
                .putInt(recentFailedVersionKey, versionId)
                .putInt(recentFailedCodeKey, code)
                .commit();
    }

    @SuppressLint("ApplySharedPref")
    public void saveReportData(int packageId, String version) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(preInstallPackageIdKey, packageId);
        edit.putString(preInstallVersionKey, version);
        edit.commit();
        cachedPreInstallPackageId = -1;
        cachedPreInstallVersion = null;
    }

    /**
     * The failed-report values are not cached and return 0 when never saved.
     */
    public int getRecentReportFailedCode() {
        return preferences.getInt(recentFailedCodeKey, 0);
    }

    public int getRecentReportFailedVersionId() {
        return preferences.getInt(recentFailedVersionKey, 0);
    }
}
