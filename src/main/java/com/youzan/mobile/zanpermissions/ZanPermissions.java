/*
 * Three routes lead to the system prompt: Activity and Fragment hosts go through a
 * PermissionHelper made for their type, straight or through the rationale dialog, while any other
 * Context goes through PermissionActivity and a broadcast receiver. For hosts the answer arrives
 * in the host's own onRequestPermissionsResult, and onRequestPermissionsResult here sorts such an
 * answer and hands it to the receivers passed with it. The request code travels unchanged from the
 * request to every callback, so callers can tell their requests apart.
 */
package com.youzan.mobile.zanpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.youzan.mobile.zanpermissions.helper.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks for runtime permissions from an Activity, a Fragment or any Context, and hands the system's
 * answer to the receivers that implement PermissionCallbacks.
 */
public class ZanPermissions {

    /**
     * Shows the rationale dialog first when any permission needs it; asks at once when none does
     * or the rationale is empty. The host's onRequestPermissionsResult gets the answer.
     */
    public static void requestPermissions(@NonNull Activity host, @Nullable String rationale, @StringRes int positiveButton,
                                          @StringRes int negativeButton, int requestCode, @NonNull String... perms) {
        request(PermissionHelper.newInstance(host), rationale, positiveButton, negativeButton, requestCode, perms);
    }

    /**
     * No rationale: the request goes straight to the helper's direct path.
     */
    public static void requestPermissions(@NonNull Activity host, int requestCode, @NonNull String... perms) {
        PermissionHelper.newInstance(host).directRequestPermissions(requestCode, perms);
    }

    /**
     * The overloads for androidx and framework fragments differ only in the helper they create.
     */
    public static void requestPermissions(@NonNull Fragment host, @Nullable String rationale, @StringRes int positiveButton,
                                          @StringRes int negativeButton, int requestCode, @NonNull String... perms) {
        request(PermissionHelper.newInstance(host), rationale, positiveButton, negativeButton, requestCode, perms);
    }

    public static void requestPermissions(@NonNull android.app.Fragment host, @Nullable String rationale, @StringRes int positiveButton,
                                          @StringRes int negativeButton, int requestCode, @NonNull String... perms) {
        request(PermissionHelper.newInstance(host), rationale, positiveButton, negativeButton, requestCode, perms);
    }

    /**
     * From any Context: PermissionActivity asks on the caller's behalf, and the outcome comes back
     * to callback through a PermissionReceiver, which is unregistered once every permission is
     * answered.
     */
    public static void requestPermissions(@NonNull Context context, @Nullable String rationale, @StringRes int positiveButton,
                                          @StringRes int negativeButton, int requestCode,
                                          @NonNull PermissionReceiverCallback callback, @NonNull String... perms) {
        // Duplicates in perms collapse here, so each permission needs to be answered only once.
        Set<String> unanswered = new HashSet<>(Arrays.asList(perms));
        // A lambda may capture only effectively final locals, so the receiver it must unregister
        // is reached through this one-element array.
        PermissionReceiver[] receiver = new PermissionReceiver[1];
        // Asking for A and B, a granted broadcast for A leaves {B}; a denied one for B then
        // empties the set and unregisters the receiver.
        receiver[0] = new PermissionReceiver(context, (isGranted, code, answered) -> {
            if (isGranted) {
                callback.onPermissionsGranted(code, answered);
            } else {
                callback.onPermissionsDenied(code, answered);
            }
            // A mixed answer comes as two broadcasts, the granted and the denied.
            unanswered.removeAll(answered);
            if (unanswered.isEmpty()) {
                receiver[0].unRegister();
            }
        });
        // Registered before the activity launches, so no answer can arrive before anyone listens.
        receiver[0].register();
        PermissionActivity.launchRequest(context, rationale, positiveButton, negativeButton, requestCode, perms);
    }

    /**
     * Hands the system's answer to each receiver that implements PermissionCallbacks: the granted
     * permissions, then the denied ones, each list only when not empty.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, @NonNull Object... receivers) {
        // permissions and grantResults are read by the same index, so they must have equal length,
        // as the system delivers them.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions [A, B, C] with results [granted, denied, granted] give granted [A, C] and
        // denied [B].
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // Receivers that do not implement PermissionCallbacks are skipped, and every one gets the
        // same two list objects.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    private static void request(PermissionHelper helper, String rationale, int positiveButton, int negativeButton,
                                int requestCode, String... perms) {
        // TextUtils.isEmpty is true for null as well as "", so both skip the dialog.
        if (TextUtils.isEmpty(rationale)) {
            helper.directRequestPermissions(requestCode, perms);
        } else {
            helper.requestPermissions(rationale, positiveButton, negativeButton, requestCode, perms);
        }
    }
}
