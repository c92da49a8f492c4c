/*
 * Tests AppSettingsDialog. From an activity or a fragment host, show() starts
 * AppSettingsDialogHolderActivity for result with the request code, and the holder shows the alert
 * dialog. The positive button starts the system app-details settings screen for this package with
 * the same code, and the settings result finishes the holder with RESULT_OK; the negative button
 * finishes it as cancelled. Helpers build a filled-in builder, start the holder from the captured
 * intent, read dialog texts and click buttons. The parcel test checks that the texts and request
 * code survive writeToParcel and CREATOR.
 */
package com.youzan.mobile.zanpermissions;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsDialogTest {
    /**
     * A plain host activity, created and resumed by setup before any dialog is shown.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sets every text and request code 12; the tests compare against these exact strings.
     */
    private AppSettingsDialog.Builder filledIn() {
        return new AppSettingsDialog.Builder(activity).setRationale("Allow the camera").setTitle("Camera")
                .setPositiveButton("Settings").setNegativeButton("Later").setRequestCode(12);
    }

    /**
     * Launches the holder with the exact intent that the dialog started, so the holder gets
     * whatever the builder put into it.
     */
    private static AppSettingsDialogHolderActivity holderFor(ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, started.intent).setup().get();
    }

    /**
     * Reads a view's text from the shown dialog; the cast fails if the id is not a TextView in the
     * dialog's layout.
     */
    private static String textOf(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertShows(AlertDialog dialog, String message, String positive, String negative) {
        assertEquals(message, textOf(dialog, android.R.id.message));
        assertEquals(positive, dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals(negative, dialog.getButton(BUTTON_NEGATIVE).getText().toString());
    }

    /** Clicks and returns the activity that the click started for result. */
    private static ShadowActivity.IntentForResult click(AlertDialog dialog, int which, Activity host) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivityForResult();
    }

    @Test
    public void fromAnActivityItShowsThroughItsHolderAndPositiveOpensThisAppsSettings() {
        filledIn().build().show();
        // show() does not display the dialog in the host itself; it starts the holder for result,
        // carrying request code 12.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(12, started.requestCode);
        AppSettingsDialogHolderActivity holder = holderFor(started);
        // The holder shows the dialog during setup, so it is the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertShows(dialog, "Allow the camera", "Settings", "Later");
        ShadowActivity.IntentForResult settings = click(dialog, BUTTON_POSITIVE, holder);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        // The settings intent's data is a package URI naming this app's own package.
        assertEquals("package:com.midelio.link.shop", settings.intent.getDataString());
        assertEquals(12, settings.requestCode);
        // The settings page's result goes back to the host.
        shadowOf(holder).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // Receiving the settings result finishes the holder and passes RESULT_OK on to its caller.
        assertTrue(holder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(holder).getResultCode());
    }

    @Test
    public void fromAFragmentEmptyTextsTakeTheDefaultsAndNegativeCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        // Empty strings count as unset: the rationale falls back to the rationale_ask_again
        // resource and the positive text to "OK", with "Cancel" as the negative.
        new AppSettingsDialog.Builder(fragment).setRationale("").setPositiveButton("").build().show();
        AppSettingsDialogHolderActivity holder = holderFor(shadowOf(host).getNextStartedActivityForResult());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertShows(dialog, host.getString(R.string.rationale_ask_again), "OK", "Cancel");
        // The return value is not used here; only the holder's state after the negative click is
        // checked.
        click(dialog, BUTTON_NEGATIVE, holder);
        assertTrue(holder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(holder).getResultCode());
    }

    @Test
    public void aParcelledDialogKeepsItsTextsAndRequestCode() {
        // Parcel round trip: write, rewind to position 0, then read back through CREATOR.
        Parcel parcel = Parcel.obtain();
        filledIn().setThemeResId(androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert).build().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AppSettingsDialog copy = AppSettingsDialog.CREATOR.createFromParcel(parcel);
        // A copy read from a parcel has no host or context, so both are set before
        // showAlertDialog.
        copy.setHost(activity);
        copy.setContext(activity);
        AlertDialog dialog = copy.showAlertDialog();
        assertShows(dialog, "Allow the camera", "Settings", "Later");
        // The title set in filledIn shows in the alert title view when the dialog is built
        // directly with the AppCompat alert theme.
        assertEquals("Camera", textOf(dialog, androidx.appcompat.R.id.alertTitle));
        // The positive button starts settings from the host given to setHost, with the request
        // code 12 that came through the parcel.
        assertEquals(12, click(dialog, BUTTON_POSITIVE, activity).requestCode);
    }
}
