/*
 * Receives the version-check result, or null when the request yields no data.
 */
package com.youzan.apub.updatelib;

import com.youzan.apub.updatelib.model.VersionInfo;

public interface VersionInfoCallback {
    void onResult(VersionInfo versionInfo);
}
