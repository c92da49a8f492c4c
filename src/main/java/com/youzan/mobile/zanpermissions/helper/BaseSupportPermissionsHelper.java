/*
 * Shows the permission rationale as a RationaleDialogFragmentCompat through the androidx
 * FragmentManager that subclasses supply. Unlike the framework base, it does not check whether the
 * host activity is alive before calling show.
 */
package com.youzan.mobile.zanpermissions.helper;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.youzan.mobile.zanpermissions.RationaleDialogFragmentCompat;

public abstract class BaseSupportPermissionsHelper<T> extends PermissionHelper<T> {

    public BaseSupportPermissionsHelper(@NonNull T host) {
        super(host);
    }

    @Override
    @SuppressLint("NewApi")
    public void showRequestPermissionRationale(@NonNull String rationale, int positiveButton, int negativeButton, int requestCode, @NonNull String... perms) {
        RationaleDialogFragmentCompat
                .newInstance(positiveButton, negativeButton, rationale, requestCode, perms)
                .show(getSupportFragmentManager(), RationaleDialogFragmentCompat.TAG);
    }

    /**
     * Must return the androidx fragment manager that the compat rationale dialog is shown in.
     */
    public abstract FragmentManager getSupportFragmentManager();
}
