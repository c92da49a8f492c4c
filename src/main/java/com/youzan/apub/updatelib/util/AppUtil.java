/*
 * Reads two facts about the running app from its own package: the version name, given as "" when
 * the package manager cannot find the package, and the label shown to users.
 */
package com.youzan.apub.updatelib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {
    public static String getVerisonName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
