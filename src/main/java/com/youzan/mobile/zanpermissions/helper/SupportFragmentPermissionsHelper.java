/*
 * Forwards each permission operation of BaseSupportPermissionsHelper to the wrapped androidx
 * Fragment. Requests and rationale checks use the fragment's own methods, and the context comes
 * from its activity.
 */
package com.youzan.mobile.zanpermissions.helper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Helper for an androidx Fragment; the rationale dialog goes into its child FragmentManager.
 */
class SupportFragmentPermissionsHelper extends BaseSupportPermissionsHelper<Fragment> {

    public SupportFragmentPermissionsHelper(@NonNull Fragment host) {
        super(host);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // The child manager belongs to this fragment, not to the activity, so the dialog is tied
        // to the fragment's lifetime.
        return getHost().getChildFragmentManager();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void directRequestPermissions(int requestCode, @NonNull String... perms) {
        // The result is delivered to this fragment's onRequestPermissionsResult.
        getHost().requestPermissions(perms, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public Context getContext() {
        // Null while the fragment is detached.
        return getHost().getActivity();
    }
}
