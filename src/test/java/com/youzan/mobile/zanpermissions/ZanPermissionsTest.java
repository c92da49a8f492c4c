/*
 * Tests how ZanPermissions requests permissions and routes results for three kinds of caller. From
 * a plain Context it starts PermissionActivity, which shows a rationale dialog when one is needed,
 * asks the system, and sends each answer as a package-local broadcast to a PermissionReceiver that
 * calls the given callbacks. From an activity it asks the system at once when no permission needs
 * a rationale. From androidx and framework fragments it first shows a rationale DialogFragment in
 * the child fragment manager. Every Told writes to the static TOLD list, which setUp clears, so
 * assertions see all callback calls of one test in order.
 */
package com.youzan.mobile.zanpermissions;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZanPermissionsTest {
    /**
     * Static so that Told instances created inside fragments, including ones rebuilt on
     * recreation, all report to the same list.
     */
    private static final List<String> TOLD = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes down what it is told. */
    static class Told implements PermissionCallbacks, PermissionReceiverCallback {
        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            TOLD.add("granted " + requestCode + " " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            TOLD.add("denied " + requestCode + " " + perms);
        }
    }

    /**
     * Public and static with a no-argument constructor so the fragment manager can rebuild it on
     * recreation. It forwards the system result to ZanPermissions, which splits it into granted
     * and denied calls back on this fragment.
     */
    public static class AskingFragment extends Fragment implements PermissionCallbacks {
        private final Told told = new Told();

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            told.onPermissionsGranted(requestCode, perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            told.onPermissionsDenied(requestCode, perms);
        }
    }

    @Before
    public void setUp() {
        // TOLD outlives test instances because it is static, so it must be emptied before each
        // test.
        TOLD.clear();
        // The camera was refused once, so it needs the rationale; the microphone does not.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks for camera and microphone from the application context. It then builds
     * PermissionActivity from the intent that call started, and idles so that any rationale
     * appears.
     */
    private ActivityController<PermissionActivity> askFromContext(String rationale, int requestCode) {
        ZanPermissions.requestPermissions(app, rationale, android.R.string.ok, android.R.string.cancel, requestCode,
                new Told(), CAMERA, RECORD_AUDIO);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    @Test
    public void contextAsksThroughPermissionActivityAndHearsEachAnswerOnce() {
        // The rationale is null, and the test expects no dialog even though the camera needs a
        // rationale.
        PermissionActivity activity = askFromContext(null, 3).get();
        // The answer is registered for and sent within this package only.
        ShadowApplication.Wrapper receiver = shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof PermissionReceiver).findFirst().get();
        // Masking with RECEIVER_NOT_EXPORTED checks that this flag is present, whatever other
        // flags are set.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNull(ShadowDialog.getLatestDialog());
        // Results come in request order, camera granted and microphone denied. They are reported
        // as one granted call and then one denied call, each with its own list.
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        idle();
        assertEquals(Arrays.asList("granted 3 [" + CAMERA + "]", "denied 3 [" + RECORD_AUDIO + "]"), TOLD);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is addressed to this package.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        // The activity finishes once the system has answered.
        assertTrue(activity.isFinishing());
        // Every permission is answered, so the receiver is gone.
        PermissionReceiver.send(app, 3, Arrays.asList(CAMERA), true);
        idle();
        // A later send with the same code reaches no receiver, so TOLD still holds only the two
        // earlier entries.
        assertEquals(2, TOLD.size());
    }

    @Test
    public void activityShowsTheRationaleAndItsPositiveAsksTheSystem() {
        PermissionActivity activity = askFromContext("Scan codes", 4).get();
        // The rationale shows the given text, with the platform ok and cancel strings on its
        // buttons.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Scan codes", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        // Nothing is asked of the system until the rationale is accepted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4, request.requestCode);
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, request.requestedPermissions);
    }

    @Test
    public void rationaleNegativeReportsEveryPermissionDenied() {
        PermissionActivity activity = askFromContext("Scan codes", 4).get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button on the rationale reports every requested permission as denied in one
        // call, without asking the system.
        assertEquals(Arrays.asList("denied 4 [" + CAMERA + ", " + RECORD_AUDIO + "]"), TOLD);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void recreatedPermissionActivityKeepsItsOneRationale() {
        // recreate destroys and rebuilds the activity; the restored activity must still hold
        // exactly one framework rationale fragment.
        ActivityController<PermissionActivity> controller = askFromContext("Scan codes", 4).recreate();
        idle();
        assertEquals(1, controller.get().getFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof RationaleDialogFragment).count());
    }

    @Test
    public void asksAtOnceWhenNoPermissionNeedsTheRationale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setUp marks only the camera as needing a rationale, so asking for the microphone alone
        // goes straight to the system with code 5.
        ZanPermissions.requestPermissions(activity, "Record videos", android.R.string.ok, android.R.string.cancel, 5, RECORD_AUDIO);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /**
     * The fragment is committed with commitNow, so it is attached to its activity when
     * requestPermissions runs.
     */
    private ActivityController<FragmentActivity> askFromFragment(int requestCode) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        AskingFragment fragment = new AskingFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "asker").commitNow();
        ZanPermissions.requestPermissions(fragment, "Scan codes", android.R.string.ok, android.R.string.cancel,
                requestCode, CAMERA, RECORD_AUDIO);
        idle();
        return controller;
    }

    /**
     * Finds the rationale dialog in the asker's child fragment manager under the compat tag.
     */
    private static AlertDialog rationaleOf(FragmentActivity activity) {
        Fragment asker = activity.getSupportFragmentManager().findFragmentByTag("asker");
        return (AlertDialog) ((DialogFragment) asker.getChildFragmentManager()
                .findFragmentByTag("RationaleDialogFragmentCompat")).getDialog();
    }

    @Test
    public void androidxFragmentAsksAfterItsRationaleAndHearsTheAnswer() {
        FragmentActivity activity = askFromFragment(6).get();
        rationaleOf(activity).getButton(BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result is answered through the activity with the request code the shadow recorded,
        // and that route delivers it to the asking fragment.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        idle();
        // Granted is reported before denied even though camera, denied, comes first in the arrays.
        assertEquals(Arrays.asList("granted 6 [" + RECORD_AUDIO + "]", "denied 6 [" + CAMERA + "]"), TOLD);
    }

    @Test
    public void rationaleArgumentsSurviveRecreation() {
        // After recreation, the rationale's message and request code 9 still reach the rebuilt
        // fragments, as the assertions below show.
        ActivityController<FragmentActivity> controller = askFromFragment(9).recreate();
        idle();
        AlertDialog dialog = rationaleOf(controller.get());
        assertEquals("Scan codes", shadowOf(dialog).getMessage().toString());
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("denied 9 [" + CAMERA + ", " + RECORD_AUDIO + "]"), TOLD);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void frameworkFragmentAsksAfterItsRationale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.app.Fragment fragment = new android.app.Fragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "asker").commitNow();
        // Only the camera is asked for, and it needs a rationale, so the framework
        // RationaleDialogFragment shows first.
        ZanPermissions.requestPermissions(fragment, "Scan codes", android.R.string.ok, android.R.string.cancel, 7, CAMERA);
        idle();
        android.app.DialogFragment rationale = (android.app.DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("RationaleDialogFragment");
        ((AlertDialog) rationale.getDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
        // The framework fragment's request shows up as an activity started for result with code 7,
        // and the permission names are carried in the intent extra.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{CAMERA},
                request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    @Test
    public void theAnswerGoesToEachReceiverThatHasCallbacks() {
        Told told = new Told();
        // The string argument has no callbacks and is skipped; told is passed twice and is called
        // twice.
        ZanPermissions.onRequestPermissionsResult(8, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED},
                told, "no callbacks", told);
        assertEquals(Arrays.asList("granted 8 [" + CAMERA + "]", "granted 8 [" + CAMERA + "]"), TOLD);
    }
}
