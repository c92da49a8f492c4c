/*
 * One listener serves both buttons and tells them apart by the which argument. The two
 * package-level constructors differ only in the dialog fragment type; both resolve the host once
 * and store it as an Object, since it may be an androidx Fragment, a framework Fragment or an
 * Activity.
 */
package com.youzan.mobile.zanpermissions;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.youzan.mobile.zanpermissions.helper.PermissionHelper;

import java.util.Arrays;

/**
 * The rationale dialog's buttons: positive asks the system from the dialog's host (the fragment
 * whose child it is, else its activity), negative reports every permission denied.
 */
class RationaleClickListener implements DialogInterface.OnClickListener {
    private final Object host;
    private final RationaleParams params;
    private final PermissionCallbacks callbacks;

    RationaleClickListener(RationaleDialogFragment dialogFragment, RationaleParams params, PermissionCallbacks callbacks) {
        // getParentFragment() is null when an activity showed the dialog, and the activity becomes
        // the host.
        this(dialogFragment.getParentFragment() != null ? dialogFragment.getParentFragment() : dialogFragment.getActivity(),
                params, callbacks);
    }

    RationaleClickListener(RationaleDialogFragmentCompat dialogFragment, RationaleParams params, PermissionCallbacks callbacks) {
        this(dialogFragment.getParentFragment() != null ? dialogFragment.getParentFragment() : dialogFragment.getActivity(),
                params, callbacks);
    }

    private RationaleClickListener(Object host, RationaleParams params, PermissionCallbacks callbacks) {
        this.host = host;
        this.params = params;
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The androidx Fragment is tested first, then the framework one; anything else is cast
            // to Activity.
            PermissionHelper helper = host instanceof Fragment ? PermissionHelper.newInstance((Fragment) host)
                    : host instanceof android.app.Fragment ? PermissionHelper.newInstance((android.app.Fragment) host)
                    : PermissionHelper.newInstance((Activity) host);
            helper.directRequestPermissions(params.requestCode, params.permissions);
        } else if (callbacks != null) {
            // Any button other than positive counts as a refusal, and with null callbacks nothing
            // is reported; Arrays.asList gives a fixed-size list view over the stored array.
            callbacks.onPermissionsDenied(params.requestCode, Arrays.asList(params.permissions));
        }
    }
}
