/*
 * Runs a permission request that can be started from any Context and sends the outcome back as a
 * broadcast. launchRequest packs a rationale, button string ids, a request code and the
 * permissions into an Intent and starts this activity in a new task. onCreate unpacks them and
 * asks ZanPermissions, with a rationale dialog only when the rationale is non-empty, passing
 * itself as callbacks. The system's answer is forwarded to ZanPermissions. Any
 * onPermissionsGranted or onPermissionsDenied call is then broadcast through PermissionReceiver,
 * and the activity finishes.
 */
package com.youzan.mobile.zanpermissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class PermissionActivity extends AppCompatActivity implements PermissionCallbacks {
    /**
     * These extra keys are also used by PermissionReceiver for its broadcast, so both sides must
     * agree on them.
     */
    public static final String KEY_PERMS = "KEY_PERMS";
    public static final String KEY_REQUEST_CODE = "KEY_REQUEST_CODE";

    static void launchRequest(@NonNull Context context, @NonNull String rationale, @StringRes int positiveButton,
                              @StringRes int negativeButton, int requestCode, @NonNull String... perms) {

        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("KEY_RATIONALE", rationale);
        // Button values are string resource ids, not text, and onCreate reads them back with
        // getIntExtra.
        intent.putExtra("KEY_POSITIVE_BUTTON", positiveButton);
        intent.putExtra("KEY_NEGATIVE_BUTTON", negativeButton);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        intent.putExtra(KEY_PERMS, perms);
        // The context may be no Activity, such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the request it already made: its dialog comes back with it,
        // and the system's answer reaches onRequestPermissionsResult.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        String rationale = intent.getStringExtra("KEY_RATIONALE");
        // Missing ids and a missing request code all come back as -1.
        int positiveButton = intent.getIntExtra("KEY_POSITIVE_BUTTON", -1);
        int negativeButton = intent.getIntExtra("KEY_NEGATIVE_BUTTON", -1);
        int requestCode = intent.getIntExtra(KEY_REQUEST_CODE, -1);
        String[] perms = intent.getStringArrayExtra(KEY_PERMS);

        // With a null or empty rationale, the request goes out without one and both button ids go
        // unused.
        if (rationale != null && !rationale.isEmpty()) {
            ZanPermissions.requestPermissions(this, rationale, positiveButton, negativeButton, requestCode, perms);
        } else {
            ZanPermissions.requestPermissions(this, requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The result is broadcast before finish(), so each reported outcome closes this activity.
        PermissionReceiver.send(this, requestCode, perms, false);
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        PermissionReceiver.send(this, requestCode, perms, true);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the callbacks that ZanPermissions reports to.
        ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
