/*
 * Adapts permission requests to a framework android.app.Fragment host. It calls the fragment's own
 * request and rationale methods, so the permission result is delivered to that fragment.
 */
package com.youzan.mobile.zanpermissions.helper;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

class FragmentPermissionsHelper extends BaseFrameworkPermissionsHelper<Fragment> {

    public FragmentPermissionsHelper(@NonNull Fragment host) {
        super(host);
    }

    @Override
    @SuppressLint("NewApi")
    public void directRequestPermissions(int requestCode, @NonNull String... perms) {
        getHost().requestPermissions(perms, requestCode);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    @SuppressLint("NewApi")
    public Context getContext() {
        // The context is the hosting activity, which is null while the fragment is not attached.
        return getHost().getActivity();
    }

    @RequiresApi(17)
    @Override
    public FragmentManager getFragmentManager() {
        // Uses the child fragment manager, so the rationale dialog is nested under this fragment;
        // this requires API 17.
        return getHost().getChildFragmentManager();
    }

}
