/*
 * Reports the outcome of a permission request, granted or denied, with its request code and
 * permissions.
 */
package com.youzan.mobile.zanpermissions;

import java.util.List;

public interface PermissionReceiverCallback {
    void onPermissionsDenied(int requestCode, List<String> perms);

    void onPermissionsGranted(int requestCode, List<String> perms);
}
