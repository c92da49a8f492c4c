// Example of com.youzan.mobile.zanpermissions: an activity asks for permissions, with a rationale,
// and prints what it is told; this class plays the user and the system's permission screen.
package host;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.youzan.mobile.zanpermissions.AppSettingsDialog;
import com.youzan.mobile.zanpermissions.AppSettingsDialogHolderActivity;
import com.youzan.mobile.zanpermissions.PermissionActivity;
import com.youzan.mobile.zanpermissions.PermissionCallbacks;
import com.youzan.mobile.zanpermissions.PermissionReceiverCallback;
import com.youzan.mobile.zanpermissions.ZanPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsExample {
    /** Asks for permissions and prints what it is told, also when it asks through a Context. */
    public static class AskingActivity extends Activity implements PermissionCallbacks, PermissionReceiverCallback {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            System.out.println("granted " + requestCode + " " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            System.out.println("denied " + requestCode + " " + perms);
        }
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        AskingActivity activity = Robolectric.buildActivity(AskingActivity.class).setup().get();

        // The user refused the camera once, so it needs the rationale; the user then grants it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ZanPermissions.requestPermissions(activity, "The camera scans product codes.",
                android.R.string.ok, android.R.string.cancel, 1, Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("rationale \"" + shadowOf(rationale).getMessage() + "\" ["
                + rationale.getButton(BUTTON_POSITIVE).getText() + "] ["
                + rationale.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        rationale.getButton(BUTTON_POSITIVE).performClick();
        answer(activity, PERMISSION_GRANTED);

        // The microphone needs no rationale: it is asked for at once, and the user denies it.
        ZanPermissions.requestPermissions(activity, "The microphone records product videos.",
                android.R.string.ok, android.R.string.cancel, 2, Manifest.permission.RECORD_AUDIO);
        answer(activity, PERMISSION_DENIED);

        // From a Context (here the Application): PermissionActivity asks on its behalf.
        ZanPermissions.requestPermissions(app, null, 0, 0, 3, activity, Manifest.permission.ACCESS_FINE_LOCATION);
        answer(Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get(),
                PERMISSION_GRANTED);

        // The settings dialog, shown through its holder activity; positive opens the settings page.
        new AppSettingsDialog.Builder(activity).build().show();
        ShadowActivity.IntentForResult holder = shadowOf(activity).getNextStartedActivityForResult();
        AppSettingsDialogHolderActivity holderActivity =
                Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, holder.intent).setup().get();
        Dialog settings = ShadowDialog.getLatestDialog();
        System.out.println("settings dialog \"" + ((TextView) settings.findViewById(android.R.id.message)).getText()
                + "\" code " + holder.requestCode);
        ((androidx.appcompat.app.AlertDialog) settings).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult page = shadowOf(holderActivity).getNextStartedActivityForResult();
        System.out.println("activity " + page.intent.getAction() + " " + page.intent.getDataString() + " code " + page.requestCode);
    }

    /** The system's permission screen: prints what is asked and answers it for every permission. */
    private static void answer(Activity activity, int result) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("system asks " + Arrays.toString(request.requestedPermissions));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
