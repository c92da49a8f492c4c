// Stand-in for the Dart side of the app: it starts MainActivity under Robolectric (the Android
// host here), sends each input line to the plug-ins as a method call and prints what comes back.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.midelio.link.shop.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads lines {@code <channel> <method> [<JSON arguments>]} and prints {@code success <JSON>},
 * {@code error <code> <message> <JSON details>} or {@code notImplemented}; also {@code event
 * <channel> <payload>} for each event and {@code activity <action> <data>} for each activity the
 * app starts. {@code Start NAME} runs the example class host.NAME instead.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final long REPLY_TIMEOUT_MS = 30_000;

    public static void main(String[] args) throws Exception {
        StubServer.startAll();
        Class<?> run = args.length > 0 ? Class.forName("host." + args[0]) : Start.class;
        org.junit.runner.Result result = new JUnitCore().run(Request.aClass(run));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getFlutterEngine().getDartExecutor();
        dart.setDartSide((channel, message, reply) -> {
            List<?> envelope = (List<?>) message;
            System.out.println("event " + channel + " " + (envelope == null ? "end"
                    : envelope.get(0).equals("success") ? GSON.toJson(envelope.get(1)) : GSON.toJson(envelope)));
        });
        Set<String> listened = new HashSet<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            listen(dart, listened);
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty()) {
                continue;
            }
            if (parts.length < 2) {
                System.out.println("error usage <channel> <method> [<JSON arguments>]");
                continue;
            }
            Object arguments = parts.length > 2 ? fromJson(JsonParser.parseString(parts[2])) : null;
            System.out.println(call(dart, parts[0], new MethodCall(parts[1], arguments)));
            printStartedActivities();
        }
    }

    /** Sends the call and waits for its reply, running the main looper meanwhile. */
    public static String call(DartExecutor dart, String channel, MethodCall call) throws InterruptedException {
        AtomicReference<Object[]> reply = new AtomicReference<>();
        if (!dart.dispatchFromDart(channel, call, r -> reply.set(new Object[]{r}))) {
            return "error no-handler no handler on channel " + channel + " null";
        }
        long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        while (reply.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // What the call left to background threads (such as sending an event) is done before the reply shows.
        ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
        if (reply.get() == null) {
            return "error timeout no reply null";
        }
        List<?> envelope = (List<?>) reply.get()[0];
        if (envelope == null) {
            return "notImplemented";
        }
        if (envelope.get(0).equals("success")) {
            return "success " + GSON.toJson(envelope.get(1));
        }
        return "error " + envelope.get(1) + " " + envelope.get(2) + " " + GSON.toJson(envelope.get(3));
    }

    private static void listen(DartExecutor dart, Set<String> listened) throws InterruptedException {
        for (Map.Entry<String, ?> handler : new ArrayList<>(dart.getMessageHandlers().entrySet())) {
            if (handler.getValue() instanceof EventChannel.IncomingStreamRequestHandler
                    && listened.add(handler.getKey())) {
                call(dart, handler.getKey(), new MethodCall("listen", null));
            }
        }
    }

    private static void printStartedActivities() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity " + intent.getAction() + " " + intent.getDataString());
        }
    }

    /** JSON as Flutter's standard codec hands it over: HashMap, ArrayList, Integer or Long. */
    public static Object fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), fromJson(e.getValue())));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> list.add(fromJson(e)));
            return list;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        double number = primitive.getAsDouble();
        if (number != Math.rint(number) || primitive.getAsString().contains(".")) {
            return number;
        }
        long whole = primitive.getAsLong();
        return whole == (int) whole ? (Object) (int) whole : (Object) whole;
    }
}
