// Example of com.youzan.apub.updatelib against the update server stand-in (UpdateServer): the app,
// at 1.0.0, checks with the default UI, confirms the dialog and shows what is downloaded and
// started; then MainActivity, the page of the page release, starts; then, at 2.0.0, nothing is newer.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.midelio.link.shop.MainActivity;
import com.youzan.apub.updatelib.UpdateEventCenter;
import com.youzan.apub.updatelib.UpdateListener;
import com.youzan.apub.updatelib.UpdateManager;
import com.youzan.apub.updatelib.updater.AppUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Test
    public void run() throws Exception {
        UpdateEventCenter.get().registerCheckResult(app, new UpdateListener() {
            @Override
            public void hasNewVersion(int packageId, String description, String url, String version, int type) {
                hear("hasNewVersion " + version + " package " + packageId + " type " + type + " " + url);
            }

            @Override
            public void hasNewVersionForPage(int packageId, String description, String url, String version,
                                             int type, String pageName) {
                hear("hasNewVersionForPage " + pageName + " " + version + " type " + type + " " + description);
            }

            @Override
            public void noUpdate() {
                hear("noUpdate");
            }

            @Override
            public void onError(Throwable e) {
                hear("onError " + e.getMessage());
            }
        }, "example");

        System.out.println("== version 1.0.0 checks with the default UI");
        UpdateManager.get().init(app, "shop", UpdateServer.APP_ID, UpdateServer.APP_SECRET);
        UpdateManager.get().check(false);
        showDialog(awaitStarted()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("user taps the update button");
        Intent install = awaitStarted();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(
                Application.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Files.walk(new File(app.getFilesDir(), "update").toPath()).filter(Files::isRegularFile).forEach(path ->
                System.out.println("downloaded " + app.getFilesDir().toPath().relativize(path) + " " + path.toFile().length() + " bytes"));
        System.out.println("activity " + install.getAction() + " " + install.getDataString() + " " + install.getType());

        System.out.println("== MainActivity starts");
        Robolectric.buildActivity(MainActivity.class).setup();
        showDialog(awaitStarted());

        System.out.println("== version 2.0.0 checks again");
        // Robolectric's stored package info is edited in place, so the same app now reports 2.0.0;
        // on a device the version name changes only when a new package is installed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
        int before = heard.size();
        UpdateManager.get().init(app, "shop", UpdateServer.APP_ID, UpdateServer.APP_SECRET);
        UpdateManager.get().check(true);
        while (heard.size() == before) {
            idle();
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println(intent == null ? "no dialog" : "dialog started " + intent);
    }

    private void hear(String event) {
        heard.add(event);
        System.out.println("listener " + event);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
            idle();
        }
        return intent;
    }

    /** Starts the dialog's activity and prints what the dialog shows. */
    private static AlertDialog showDialog(Intent intent) {
        Robolectric.buildActivity(AppUpdater.DialogActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        StringBuilder buttons = new StringBuilder();
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Button button = dialog.getButton(which);
            buttons.append(button.getVisibility() == View.VISIBLE ? " [" + button.getText() + "]" : "");
        }
        System.out.println("dialog " + shadowOf(dialog).getTitle() + " / "
                + String.valueOf(shadowOf(dialog).getMessage()).replace("\n", " / ") + buttons
                + (shadowOf(dialog).isCancelable() ? "" : " (cannot be put off)"));
        return dialog;
    }
}
