/*
 * Adapts permission requests to an Activity host. Requests and rationale checks go through
 * ActivityCompat. The activity itself serves as the context and as the source of the framework
 * FragmentManager that the base class uses to show the rationale dialog.
 */
package com.youzan.mobile.zanpermissions.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

class ActivityPermissionsHelper extends BaseFrameworkPermissionsHelper<Activity> {

    public ActivityPermissionsHelper(Activity host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, @NonNull String... perms) {
        ActivityCompat.requestPermissions(getHost(),
                perms, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(),
                perm);
    }

    @Override
    public Context getContext() {
        return getHost();
    }

    @Override
    @SuppressLint("NewApi")
    public FragmentManager getFragmentManager() {
        // Returns the activity's framework fragment manager, not an androidx one, which matches
        // the framework rationale dialog shown by the base class.
        return getHost().getFragmentManager();
    }
}
