/*
 * ZanPermissions.onRequestPermissionsResult calls these only with non-empty lists, and the
 * rationale dialog's negative button calls onPermissionsDenied with every permission asked for.
 */
package com.youzan.mobile.zanpermissions;

import java.util.List;

/**
 * Receives the answer to a permission request: the granted and the denied permissions, each
 * with the request code.
 */
public interface PermissionCallbacks {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
