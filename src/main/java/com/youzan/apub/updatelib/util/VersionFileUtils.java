/*
 * Maps an update's version and download URL to a place in the app's private files directory, and
 * reports whether that APK is already there.
 */
package com.youzan.apub.updatelib.util;

import android.app.Application;

import java.io.File;

/** Each version's APK goes to files/update/<version>/<MD5 of its URL>.apk. */
public class VersionFileUtils {
    private static File versionDir(Application app, String version) {
        return new File(new File(app.getFilesDir(), "update"), version);
    }

    /** The path of the version's APK when it has been downloaded, else null. */
    public static String checkFileDownloaded(Application app, String url, String version) {
        File file = new File(versionDir(app, version), MD5Util.getMD5(url.getBytes()) + ".apk");
        // File.length() is 0 for a missing file as well as an empty one, so both give null and
        // only a file with content counts as downloaded.
        return file.length() > 0 ? file.getAbsolutePath() : null;
    }

    public static File createVersionDir(Application app, String version) {
        File dir = versionDir(app, version);
        // mkdirs() creates any missing parents and does nothing when the directory exists; the
        // directory is returned either way.
        dir.mkdirs();
        return dir;
    }
}
