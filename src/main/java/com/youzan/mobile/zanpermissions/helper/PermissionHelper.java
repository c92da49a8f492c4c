package com.youzan.mobile.zanpermissions.helper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Helper for requesting permissions from an {@link Activity}, a {@link Fragment}
 * or an {@link android.app.Fragment}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class PermissionHelper<T> {

    /**
     * Strong reference kept for the helper's whole lifetime; never reassigned.
     */
    private T mHost;

    /**
     * The host's concrete type decides which subclass applies; use the newInstance overloads.
     */
    public PermissionHelper(@NonNull T host) {
        mHost = host;
    }

    /**
     * Create new PermissionHelper for {@link Activity}
     *
     * @param activity activity
     * @return new instance of PermissionHelper
     */
    @NonNull
    public static PermissionHelper newInstance(Activity activity) {
        // Overloads are picked by the argument's static type, so pass the exact host type.
        return new ActivityPermissionsHelper(activity);
    }

    /**
     * Create new PermissionHelper for {@link Fragment}
     *
     * @param fragment fragment
     * @return new instance of PermissionHelper
     */
    @NonNull
    public static PermissionHelper newInstance(Fragment fragment) {
        // An androidx Fragment goes to SupportFragmentPermissionsHelper.
        return new SupportFragmentPermissionsHelper(fragment);
    }

    /**
     * Create new PermissionHelper for {@link android.app.Fragment}
     *
     * @param fragment frameworks fragment
     * @return new instance of PermissionHelper
     */
    @NonNull
    public static PermissionHelper newInstance(android.app.Fragment fragment) {
        // A framework Fragment goes to FragmentPermissionsHelper.
        return new FragmentPermissionsHelper(fragment);
    }

    /**
     * Request permissions, showing a rationale dialog first if one should be shown
     *
     * @param rationale            The rationale to show the user if they need to be convinced.
     *                             This message should explain to the user why have to grant each listed permissions.
     * @param positiveButtonResId  ResId of the positive button
     * @param negativeButtonResId  ResId of the negative button
     * @param requestCode          The request code passed in {@link #requestPermissions(String, int, int, int, String[])}
     * @param permissions          permissions required, it will be used when request again
     */
    public void requestPermissions(@NonNull String rationale, @StringRes int positiveButtonResId, @StringRes int negativeButtonResId, int requestCode, @NonNull String... permissions) {
        // One permission needing a rationale routes the whole set through the dialog, which
        // receives every permission. An empty array needs no rationale and goes straight to the
        // direct request.
        if (shouldShowRationale(permissions)) {
            // Generate an AlertDialog for the user.
            showRequestPermissionRationale(rationale, positiveButtonResId, negativeButtonResId, requestCode, permissions);
        } else {
            // No dialog necessary, just ask for the permission.
            directRequestPermissions(requestCode, permissions);
        }
    }

    /**
     * Display dialog which will explain why need those permissions
     *
     * @param rationale            The rationale to show the user if they need to be convinced.
     *                             This message should explain to the user why have to grant each listed permissions.
     * @param positiveButtonResId  ResId of the positive button
     * @param negativeButtonResId  ResId of the negative button
     * @param requestCode          The request code passed in {@link #requestPermissions(String, int, int, int, String[])}
     * @param permissions          permissions required, it will be used when request again
     */
    public abstract void showRequestPermissionRationale(@NonNull String rationale, @StringRes int positiveButtonResId, @StringRes int negativeButtonResId, int requestCode, @NonNull String... permissions);

    /**
     * Request permissions immediately, skipping rationale dialog.
     */
    public abstract void directRequestPermissions(int requestCode, @NonNull String... perms);

    /**
     * Returns {@code true} if any of the permissions should show a request permission rationale.
     *
     * @param permissions permissions required
     * @return if any permission should show rationale
     */
    public boolean shouldShowRationale(@NonNull String... permissions) {
        // Stops at the first match; an empty array returns false.
        for (String perm : permissions) {
            if (shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} if any of the permissions should show a request permission rationale.
     */
    public boolean somePermissionDenied(@NonNull String... perms) {
        // Same answer as shouldShowRationale; a true result means at least one permission was
        // denied once but not permanently.
        return shouldShowRationale(perms);
    }

    /**
     * Returns {@code true} if the permission should not show a request permission rationale.
     */
    public boolean permissionPermanentlyDenied(@NonNull String perm) {
        // Meaningful only for permissions already denied: the platform also answers false for a
        // permission never requested, and for one granted.
        return !shouldShowRequestPermissionRationale(perm);
    }

    /**
     * Returns {@code true} if any permission has been permanently denied.
     */
    public boolean somePermissionPermanentlyDenied(@NonNull List<String> denied) {
        // Stops at the first match; an empty list returns false.
        for (String deniedPermission : denied) {
            if (permissionPermanentlyDenied(deniedPermission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param perm permission required
     * @return Whether show dialog with rationale in addition to the request.
     */
    public abstract boolean shouldShowRequestPermissionRationale(@NonNull String perm);

    /**
     * Returns the {@link Context} of the host object.
     */
    public abstract Context getContext();

    /**
     * Returns the host the {@link PermissionHelper}.
     */
    @NonNull
    public T getHost() {
        return mHost;
    }
}
