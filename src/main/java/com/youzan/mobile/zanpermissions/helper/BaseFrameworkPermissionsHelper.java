/*
 * Shows the permission rationale as a framework RationaleDialogFragment for hosts whose subclass
 * supplies a framework FragmentManager. Before showing, it resolves the host's activity. If that
 * activity is missing, finishing or destroyed, it returns without showing anything and without
 * requesting the permissions.
 */
package com.youzan.mobile.zanpermissions.helper;

import android.app.Activity;
import android.app.FragmentManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.youzan.mobile.zanpermissions.RationaleDialogFragment;

public abstract class BaseFrameworkPermissionsHelper<T> extends PermissionHelper<T> {

    public BaseFrameworkPermissionsHelper(@NonNull T host) {
        super(host);
    }

    @Override
    @RequiresApi(11)
    public void showRequestPermissionRationale(@NonNull String rationale, int positiveButton, int negativeButton, int requestCode, @NonNull String... perms) {
        // Handles an Activity, an androidx Fragment and a framework Fragment host. Any other host
        // type, or a fragment not attached to an activity, leaves activity null, so the dialog is
        // skipped.
        Activity activity = null;
        if (getHost() instanceof Activity) {
            activity = (Activity) getHost();
        } else if (getHost() instanceof Fragment) {
            activity = ((Fragment) getHost()).getActivity();
        } else if (getHost() instanceof android.app.Fragment) {
            activity = ((android.app.Fragment) getHost()).getActivity();
        }
        // Skip the dialog when the hosting activity is gone or going away
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The dialog is added through the subclass's getFragmentManager() under
        // RationaleDialogFragment.TAG.
        RationaleDialogFragment
                .newInstance(positiveButton, negativeButton, rationale, requestCode, perms)
                .show(getFragmentManager(), RationaleDialogFragment.TAG);
    }

    public abstract FragmentManager getFragmentManager();
}
