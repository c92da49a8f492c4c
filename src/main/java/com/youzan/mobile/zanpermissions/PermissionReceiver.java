/*
 * Carries a permission result from PermissionActivity to a listener in the same app. send
 * broadcasts the request code, permissions and granted flag, limited to this package, on an action
 * made from the package name. An instance registered through register() with a non-exported filter
 * for that action hands those values to its Callback. register must run before the broadcast it
 * should catch. unRegister uses the same context given to the constructor.
 */
package com.youzan.mobile.zanpermissions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionReceiver extends BroadcastReceiver {
    public static final String KEY_IS_PERMISSIONS_GRANTED = "KEY_IS_PERMISSIONS_GRANTED";
    private Callback callback;
    private Context context;

    public PermissionReceiver(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static void send(Context context, int requestCode,
                            @NonNull List<String> perms, boolean isGranted) {

        // Example: the package com.example.app gives the action
        // "com.example.app_PermissionReceiver". register builds the same string from its own
        // context.
        final String action = buildActionName(context);
        Intent intent = new Intent(action);
        intent.putExtra(PermissionActivity.KEY_REQUEST_CODE, requestCode);
        // The list is copied into an ArrayList, the type onReceive reads back.
        intent.putExtra(PermissionActivity.KEY_PERMS, new ArrayList<>(perms));
        intent.putExtra(KEY_IS_PERMISSIONS_GRANTED, isGranted);
        // Only this package receives the result.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isGranted = intent.getBooleanExtra(KEY_IS_PERMISSIONS_GRANTED, false);
        // Missing extras come back as false and -1, and perms may be null.
        int requestCode = intent.getIntExtra(PermissionActivity.KEY_REQUEST_CODE, -1);
        ArrayList<String> perms = intent.getStringArrayListExtra(PermissionActivity.KEY_PERMS);
        callback.onCallback(isGranted, requestCode, perms);
    }

    public void register() {
        IntentFilter filter = new IntentFilter(buildActionName(context));
        // The not-exported flag blocks broadcasts from other apps.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private static String buildActionName(Context context) {
        return context.getPackageName() + "_PermissionReceiver";
    }

    public void unRegister() {
        context.unregisterReceiver(this);
    }

    public interface Callback {
        void onCallback(boolean isGranted, int requestCode, ArrayList<String> perms);
    }
}
