/*
 * Drives the plugin's method channel on a started MainActivity's DartExecutor and checks its reply
 * strings and the events it pushes toward Dart. It also checks side effects in the package
 * manager, the update event center, the stub servers and the log folder. setUp resets static state
 * that would leak between tests, captures outgoing events, subscribes to the event channel and
 * runs initBaseFeature before anything else. Every test goes through the helpers call, initPlugin
 * and data: arguments are written as JSON text and converted by Start.fromJson, and success
 * replies are unwrapped from their doubly encoded JSON.
 */
package com.midelio.link.shop.modules_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midelio.link.shop.MainActivity;
import com.midelio.link.shop.modules_plugin.handler.INInitPluginHandler;
import com.midelio.link.shop.modules_plugin.handler.INUpdateCheckHandler;
import com.midelio.link.shop.modules_plugin.handler.INUpdateInstallHandler;
import com.youzan.apub.updatelib.DownListener;
import com.youzan.apub.updatelib.UpdateEventCenter;
import com.youzan.apub.updatelib.UpdateListener;

import host.Start;
import host.StubServer;
import host.UpdateServer;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class I18nLinkShopModulesPluginTest {
    private static final String CHANNEL = "i18n_link_shop_modules_plugin";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds event JSON texts in the order the plugin sent them; it is filled by the Dart-side hook
     * set in setUp.
     */
    private final List<String> events = new ArrayList<>();
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        StubServer.startAll();
        Field initialized = INInitPluginHandler.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The flag is static, so a test that called initPlugin would leave it true; the first
        // check in checkAppUpdateWaitsForInitPluginThenAsksTheGateway needs it false.
        initialized.setBoolean(null, false);
        // FileProvider keeps the roots it first read, and each test has its own folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A new activity per test gives a fresh engine and executor.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        // Every message the platform sends to Dart is taken as a list whose second item is the
        // event's JSON text.
        dart.setDartSide((channel, message, reply) -> events.add((String) ((List<?>) message).get(1)));
        // Flutter event channels emit only after a listen call on their own channel, here the
        // method channel name with /event appended; without it, events would stay empty.
        Start.call(dart, CHANNEL + "/event", new MethodCall("listen", null));
        // The app sets up the log first; the handlers log through it.
        call("initBaseFeature", null);
    }

    private String call(String method, String json) throws Exception {
        // A null json sends null arguments, as the parameterless methods expect.
        return Start.call(dart, CHANNEL, new MethodCall(method, json == null ? null : Start.fromJson(JsonParser.parseString(json))));
    }

    private String initPlugin(String secret) throws Exception {
        // The apubKey is fixed; passing a wrong secret lets a test see the gateway's refusal
        // later.
        return call("initPlugin", "{\"apubKey\":\"key\",\"appId\":\"" + UpdateServer.APP_ID
                + "\",\"appSecret\":\"" + secret + "\"}");
    }

    /** The INChannelResult of a success reply. */
    private static JsonObject data(String reply) {
        // "success " is eight characters long, hence substring(8). What follows is a JSON string
        // whose content is itself JSON, so it is parsed twice: success "{\"code\":200}" gives the
        // text {"code":200}, which then parses to an object whose code is 200.
        assertTrue(reply, reply.startsWith("success "));
        String json = JsonParser.parseString(reply.substring(8)).getAsString();
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static <T> T recorder(Class<T> type, List<String> heard) {
        // The proxy implements the listener interface, records the name of each method called on
        // it and returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
    }

    @Test
    public void checkAppUpdateWaitsForInitPluginThenAsksTheGateway() throws Exception {
        String check = "{\"action\":\"check\"}";
        // Before initPlugin, a check fails with -3334; an initPlugin without appId and appSecret
        // is rejected with -3330.
        assertEquals("error -3334 please init plugin at first null", call("checkAppUpdate", check));
        assertEquals("error -3330 Invalid arguments null", call("initPlugin", "{\"apubKey\":\"key\"}"));

        // A gateway that refuses the call, like one out of reach, gives a request error.
        assertEquals("success \"{\\\"code\\\":200}\"", initPlugin("wrong secret"));
        // initPlugin answered 200 with the wrong secret, so the refusal shows up only when the
        // check reaches the gateway.
        assertEquals("error -3332 request error null", call("checkAppUpdate", check));

        // initPlugin may be called again, and the check then uses the second call's secret.
        initPlugin(UpdateServer.APP_SECRET);
        JsonObject update = data(call("checkAppUpdate", check)).getAsJsonObject("data");
        // startAll here only supplies the base URL of the stub servers already started in setUp.
        assertEquals("{\"hasUpdate\":true,\"pid\":20,\"desc\":\"新的店铺首页\",\"fileUrl\":\"" + StubServer.startAll()
                + "/update/apk/shop-2.0.0.apk\",\"version\":\"2.0.0\",\"isForce\":false}", update.toString());

        // Setting the installed versionName equal to the offered 2.0.0 and calling initPlugin
        // again turns the answer into hasUpdate false.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
        initPlugin(UpdateServer.APP_SECRET);
        assertEquals("{\"hasUpdate\":false}", data(call("checkAppUpdate", check)).get("data").toString());
        // checkCancel answers 200, and an unknown action gets the not-implemented reply.
        assertEquals(200, data(call("checkAppUpdate", "{\"action\":\"checkCancel\"}")).get("code").getAsInt());
        assertEquals("notImplemented", call("checkAppUpdate", "{\"action\":\"other\"}"));
    }

    @Test
    public void installAppUpdateOpensTheStorePage() throws Exception {
        initPlugin(UpdateServer.APP_SECRET);
        // The page opens and the call is answered.
        assertEquals(200, data(call("installAppUpdate", "{\"action\":\"update\"}")).get("code").getAsInt());
        // getNextStartedActivity hands back the intent recorded when the store page was opened;
        // its market URI carries the app's package name.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.midelio.link.shop", store.getDataString());
        // updateCancel also answers 200.
        assertEquals(200, data(call("installAppUpdate", "{\"action\":\"updateCancel\"}")).get("code").getAsInt());
    }

    @Test
    public void cancelActionsRemoveTheirListeners() throws Exception {
        initPlugin(UpdateServer.APP_SECRET);
        List<String> heard = new ArrayList<>();
        UpdateEventCenter center = UpdateEventCenter.get();
        // The recorders are registered under the same tags the handlers use, so they sit where the
        // handlers' own listeners would.
        center.registerCheckResult(app, recorder(UpdateListener.class, heard), INUpdateCheckHandler.TAG_CHECK);
        center.registerDownload(app, recorder(DownListener.class, heard), INUpdateInstallHandler.TAG_DOWNLOAD);
        // Both cancels go through the channel; after them, neither tag has a listener left.
        call("checkAppUpdate", "{\"action\":\"checkCancel\"}");
        call("installAppUpdate", "{\"action\":\"updateCancel\"}");
        center.sendCheckResultForNoVersion(app);
        center.sendDownSucceedEvent(app, "/update.apk");
        // Delivery goes through the main looper, so idling it runs anything still queued before
        // heard is checked; an empty list means no listener was called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), heard);
    }

    @Test
    public void qCloudUploadVideoPutsTheFileToCosWithProgress() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        byte[] bytes = new byte[1_200_000];
        // A fixed seed keeps the file the same on every run, so the stored copy can be compared
        // byte for byte.
        new Random(7).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        String upload = "{\"id\":\"v1\",\"token\":\"sign\",\"uploadApi\":\"api/shop-videos\",\"videoPath\":\"/v/clip.mp4\","
                + "\"filePath\":\"" + video.getPath() + "\"}";

        assertEquals("success \"{\\\"code\\\":200,\\\"data\\\":true}\"", call("qCloudUploadVideo", upload));
        // Slices of 512 KiB: progress is the fraction of the bytes sent.
        assertEquals(List.of(0.436906667, 0.873813333, 1.0), events.stream().map(e -> {
            JsonObject event = JsonParser.parseString(e).getAsJsonObject();
            assertEquals("qCloudUploadVideo", event.get("event").getAsString());
            assertEquals("v1", event.getAsJsonObject("data").get("id").getAsString());
            // Rounding to nine decimals removes the floating-point tail of each division before
            // comparing.
            return Math.round(event.getAsJsonObject("data").get("progress").getAsDouble() * 1e9) / 1e9;
        }).toList());
        String stored = StubServer.startAll() + "/cos/YOUR_QCLOUD_APP_ID/shop-videos/v/clip.mp4";
        // Reading the object back from the stub proves the whole file arrived unchanged.
        try (InputStream in = new URL(stored).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // COS refuses a second object at the same path.
        assertEquals("error -40000 Video upload error null", call("qCloudUploadVideo", upload));
        // A call carrying only the id is rejected with -3330.
        assertEquals("error -3330 Invalid arguments null", call("qCloudUploadVideo", "{\"id\":\"v1\"}"));
    }

    @Test
    public void loggerWritesIntoTheLogFolderThatTheZipHolds() throws Exception {
        call("logger", "{\"level\":\"i\",\"message\":\"first line\"}");
        call("logger", "{\"level\":\"e\",\"message\":\"second line\"}");
        // Level x is not an accepted level, so the call fails with -3330, while i and e were
        // accepted.
        assertEquals("error -3330 Invalid arguments null", call("logger", "{\"level\":\"x\",\"message\":\"m\"}"));

        File folder = new File(data(call("loggerDirPath", null)).get("data").getAsString());
        // Lines reach the files asynchronously. The loop polls for up to ten seconds until the
        // later line shows up, and only then is the earlier one checked.
        long end = System.currentTimeMillis() + 10_000;
        while (!read(folder.listFiles()).contains("second line") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(read(folder.listFiles()).contains("first line"));

        String zipPath = data(call("loggerZipPath", null)).get("data").getAsString();
        // Entries are concatenated, so the check does not depend on how the zip splits the log
        // across files.
        StringBuilder zipped = new StringBuilder();
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                zipped.append(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(zipped.toString(), zipped.indexOf("first line") >= 0 && zipped.indexOf("second line") >= 0);
    }

    /**
     * listFiles gives null while the folder does not exist yet. That case reads as empty text, so
     * polling can start before the first write.
     */
    private static String read(File[] files) throws Exception {
        StringBuilder text = new StringBuilder();
        for (File file : files == null ? new File[0] : files) {
            text.append(Files.readString(file.toPath()));
        }
        return text.toString();
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // Method names the plugin does not know get the not-implemented reply.
        assertEquals("notImplemented", call("other", null));
    }
}
