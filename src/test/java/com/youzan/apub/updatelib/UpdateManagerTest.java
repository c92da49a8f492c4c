/*
 * Runs the update library against the UpdateServer stub. UpdateManager checks for a release, and
 * the UpdateEventCenter delivers the results to a listener registered under the tag "test".
 * Dialogs, downloads, installs and reports are observed through Robolectric and through the stub's
 * record of requests. Listener calls become short strings in heard, which next takes in order;
 * await polls while idling the main looper, and drain queues a marker on the DownloadScheduler
 * worker to wait for earlier work. tearDown undoes singleton state that would otherwise carry into
 * the next test: the registrations and the UpdateCustomConfig settings.
 */
package com.youzan.apub.updatelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.midelio.link.shop.MainActivity;
import com.youzan.apub.updatelib.model.VersionInfo;
import com.youzan.apub.updatelib.updater.AppUpdater;
import com.youzan.apub.updatelib.util.VersionFileUtils;

import host.StubServer;
import host.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Path of the APK the stub offers for release 2.0.0; received(APK) counts its downloads.
     */
    private static final String APK = "/update/apk/shop-2.0.0.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.startAll();
        // FileProvider keeps the roots it first read, and each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Requests from earlier tests are dropped, so sizes and indexes in received start at zero.
        UpdateServer.RECEIVED.clear();
        UpdateEventCenter.get().registerCheckResult(app, new UpdateListener() {
            @Override
            public void hasNewVersion(int packageId, String description, String url, String version, int type) {
                // The formats are "new id version type", "page name version type description",
                // "none" and "error message", the strings the tests compare with next.
                heard.add("new " + packageId + " " + version + " " + type);
            }

            @Override
            public void hasNewVersionForPage(int packageId, String description, String url, String version,
                                             int type, String pageName) {
                heard.add("page " + pageName + " " + version + " " + type + " " + description);
            }

            @Override
            public void noUpdate() {
                heard.add("none");
            }

            @Override
            public void onError(Throwable e) {
                heard.add("error " + e.getMessage());
            }
        }, "test");
    }

    @After
    public void tearDown() {
        UpdateEventCenter.get().cancelRegisterByTag(app, "test");
        // Listeners added under FetchUpdateWorker.TAG during a test are dropped too.
        UpdateEventCenter.get().cancelRegisterByTag(app, FetchUpdateWorker.TAG);
        UpdateCustomConfig.get().setSilentUpdate(false);
        UpdateCustomConfig.get().setDelayNotifyUpdateTime(0);
    }

    private void init(String version, String secret) {
        // The versionName is set before init so that the check compares the offered release
        // against it. init's arguments appear in the request as the app_key "shop" and the channel
        // "web".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        UpdateManager.get().init(app, "shop", UpdateServer.APP_ID, secret, "web");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to twenty seconds; each round idles the main looper so that callbacks posted
        // there can run before the condition is asked again.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String next() throws InterruptedException {
        await(() -> !heard.isEmpty());
        // Takes the oldest entry first, so events are read back in the order they were sent.
        return heard.remove(0);
    }

    /** Waits until the library's worker has done all it was given, and its events are delivered. */
    private static void drain() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // The marker relies on the worker running its tasks in order. Once the marker has run,
        // everything queued before it is done, and the final idle delivers what those tasks posted
        // to the main looper.
        DownloadScheduler.get().runWoker(() -> done.set(true));
        await(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String url(String path) {
        // The host comes from the apub.update.authority property; this gives the URL under which
        // checkFileDownloaded is asked about a download.
        return "http://" + System.getProperty("apub.update.authority") + path;
    }

    private static List<Map<String, String>> received(String pathEnd) {
        return UpdateServer.RECEIVED.stream().filter(call -> call.get("path").endsWith(pathEnd))
                .collect(Collectors.toList());
    }

    private Intent started() throws InterruptedException {
        Intent[] intent = new Intent[1];
        // Polls until Robolectric has recorded a started activity, and takes that intent off the
        // list.
        await(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static AlertDialog showDialog(Intent intent) {
        // The library's intent names DialogActivity; building that activity with the intent shows
        // the dialog, which is read back as the latest AlertDialog.
        Robolectric.buildActivity(AppUpdater.DialogActivity.class, intent).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void customUiCheckSendsKeysChannelAndConditionsToRegisteredListenersOnly() throws Exception {
        init("1.0.0", UpdateServer.APP_SECRET);
        // The condition travels in the request's properties JSON as "shop":"7".
        UpdateManager.get().addCondition("shop", "7");
        UpdateManager.get().checkByCusUi();
        assertEquals("new 20 2.0.0 0", next());
        Map<String, String> call = received("versioninfo/1.0.0/get").get(0);
        assertEquals("shop", call.get("app_key"));
        assertEquals("web", call.get("channel"));
        assertTrue(call.get("properties"), call.get("properties").contains("\"shop\":\"7\""));
        // checkByCusUi leaves the UI to the listener, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        UpdateEventCenter.get().cancelRegisterByTag(app, "test");
        // With the test listener gone, the check still reaches the stub as a second versioninfo
        // request, but no one hears the result; drain waits for it before counting.
        UpdateManager.get().checkByCusUi();
        drain();
        assertEquals(2, received("versioninfo/1.0.0/get").size());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void refusedRequestGivesOnError() throws Exception {
        init("1.0.0", "wrong secret");
        UpdateManager.get().checkByCusUi();
        // The stub refuses the wrong secret with 40001, which reaches onError inside the message
        // text.
        assertEquals("error 请求错误:40001", next());
    }

    @Test
    public void newerReleaseShowsTheDialogThatDownloadsAndInstalls() throws Exception {
        init("1.0.0", UpdateServer.APP_SECRET);
        UpdateManager.get().check(false);
        // check(false) starts DialogActivity, whose dialog shows the release's version and
        // description.
        AlertDialog dialog = showDialog(started());
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0.0\n新的店铺首页"));
        // The positive button dismisses the dialog and starts the download; the install intent
        // follows once the file is there.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is offered through the app's FileProvider, under the update/2.0.0/ path.
        assertTrue(install.getDataString(), install.getDataString().startsWith(
                "content://com.midelio.link.shop.provider/update/2.0.0/"));
        assertNotNull(VersionFileUtils.checkFileDownloaded(app, url(APK), "2.0.0"));
        drain();
        // The package id kept before installing is what the next start reports, as
        // installIsReportedAtTheNextStartAndAFailedDownloadToo shows.
        assertEquals(20, new ReportSp(app).getPreInstallPackageId());
    }

    @Test
    public void noticeOnlyForANewerReleaseAndOnceDue() throws Exception {
        init("2.0.0", UpdateServer.APP_SECRET);
        UpdateManager.get().check(true);
        // The running 2.0.0 is not older than the offer, so the answer is none even with
        // check(true).
        assertEquals("none", next());

        init("1.0.0", UpdateServer.APP_SECRET);
        // With this notification delay, check(false) reports none and shows no dialog, while
        // check(true) reports the release at once.
        UpdateCustomConfig.get().setDelayNotifyUpdateTime(3_600_000);
        UpdateManager.get().check(false);
        assertEquals("none", next());
        drain();
        assertNull(shadowOf(app).getNextStartedActivity());
        UpdateManager.get().check(true);
        assertEquals("new 20 2.0.0 0", next());
    }

    @Test
    public void forcedDialogCannotBePutOff() throws Exception {
        // The updater is built directly, so no check or stub is involved; the URL is never fetched
        // because no button is pressed.
        new AppUpdater.Builder(app).packageId(20).versionName("2.0.0").content("必须更新").force(true)
                .title("版本更新").app("Shop").url("http://127.0.0.1/none.apk").build().update();
        AlertDialog dialog = showDialog(started());
        assertFalse(shadowOf(dialog).isCancelable());
        // A forced update hides the negative button, is not cancelable and ignores the back key.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void silentUpdateDownloadsWithoutAskingAndOnlyOnce() throws Exception {
        UpdateCustomConfig.get().setSilentUpdate(true);
        init("1.0.0", UpdateServer.APP_SECRET);
        UpdateManager.get().checkByCusUi();
        assertEquals("new 20 2.0.0 0", next());
        // A silent update downloads with no dialog; the test waits until the file is on disk.
        await(() -> VersionFileUtils.checkFileDownloaded(app, url(APK), "2.0.0") != null);
        UpdateManager.get().checkByCusUi();
        assertEquals("new 20 2.0.0 0", next());
        drain();
        // The second check found the APK already downloaded, so the stub served it only once.
        assertEquals(1, received(APK).size());
    }

    @Test
    public void pageReleaseIsAnnouncedWhenItsPageStarts() throws Exception {
        init("1.0.0", UpdateServer.APP_SECRET);
        UpdateManager.get().checkByCusUi();
        assertEquals("new 20 2.0.0 0", next());
        // Starting MainActivity, the page named in the release's upgrade control, announces the
        // page release with type 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("page MainActivity 2.0.0 1 首页已改版，请更新", next());
        // The predicate picks which pages to announce; matching MainActivity sends the same event
        // again.
        PageUpdateManage.get().sendPageCheckForNewVersion(name -> name.equals("MainActivity"));
        assertEquals("page MainActivity 2.0.0 1 首页已改版，请更新", next());
    }

    @Test
    public void checkVersionGivesTheRunningRelease() throws Exception {
        AtomicReference<VersionInfo> result = new AtomicReference<>();
        init("2.0.0", UpdateServer.APP_SECRET);
        // checkVersion hands the callback the running 2.0.0 release's info, including its page
        // controls.
        UpdateManager.get().checkVersion(result::set);
        await(() -> result.get() != null);
        assertEquals(20, result.get().getPackageId());
        assertEquals("MainActivity", result.get().getParams().getUpgradeControl().get(0).getPageName());
    }

    @Test
    public void installIsReportedAtTheNextStartAndAFailedDownloadToo() throws Exception {
        init("1.0.0", UpdateServer.APP_SECRET);
        // A one-byte file in the 2.0.0 version folder is enough to start the install intent.
        File apk = new File(VersionFileUtils.createVersionDir(app, "2.0.0"), "shop.apk");
        Files.write(apk.toPath(), new byte[]{1});
        UpdateManagerWorker.get().install(20, "2.0.0", apk.getPath());
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        // Initialising again as 2.0.0 acts as the next start after installing. It reports package
        // 20 with status 1 and clears the kept id to 0.
        init("2.0.0", UpdateServer.APP_SECRET);
        drain();
        Map<String, String> report = received("report").get(0);
        assertEquals("20", report.get("package_id"));
        assertEquals("1", report.get("package_report_status"));
        assertEquals(0, new ReportSp(app).getPreInstallPackageId());

        // Confirming a download of a missing file makes the download fail, which is reported with
        // status 0.
        UpdateEventCenter.get().sendSureDownEvent(app, 21, "2.1.0", url("/update/apk/missing.apk"));
        drain();
        // Drained twice, so that work queued while the first drain ran is finished as well.
        drain();
        report = received("report").get(1);
        assertEquals("21", report.get("package_id"));
        assertEquals("0", report.get("package_report_status"));

        UpdateManagerWorker.get().install(22, "2.2.0", apk.getPath());
        started();
        // A report refused by the gateway keeps package id 22 as the recent failed one.
        init("2.0.0", "wrong secret");
        drain();
        assertEquals(22, new ReportSp(app).getRecentReportFailedVersionId());
    }
}
