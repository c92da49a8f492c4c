// Stand-in for the app update gateway that com.youzan.apub.updatelib calls. It checks each call's
// sign with the app id and secret below, answers from the release list stubs/update/releases.json
// (read at each call, so a run may edit it), serves the APK files beside it and keeps the calls.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class UpdateServer implements StubServer.Part {
    public static final String APP_ID = "shop-app-id";
    public static final String APP_SECRET = "shop-app-secret";
    /** Every call received: its parameters and its "path"; reports included. */
    public static final List<Map<String, String>> RECEIVED = new CopyOnWriteArrayList<>();
    private static final String API = "/api/entry/youzan.hotfix.";
    private static final File FOLDER = new File("stubs/update");
    private String base;

    @Override
    public void register(HttpServer server) {
        server.createContext(API + "versioninfo/1.0.0/get", exchange -> answer(exchange,
                params -> release(params, +1)));
        server.createContext(API + "currentversion/1.0.0/get", exchange -> answer(exchange,
                params -> release(params, 0)));
        server.createContext(API + "versioninfo/1.0.0/report", exchange -> answer(exchange,
                params -> new JsonPrimitive(true)));
        server.createContext("/update/apk/", exchange -> {
            File apk = new File(FOLDER, new File(exchange.getRequestURI().getPath()).getName());
            received(exchange, new HashMap<>(), apk.isFile() ? apk.length() + " bytes" : "not found");
            send(exchange, apk.isFile() ? 200 : 404, apk.isFile() ? Files.readAllBytes(apk.toPath()) : new byte[0]);
        });
    }

    @Override
    public Map<String, String> settings(String baseUrl) {
        base = baseUrl;
        return Map.of("apub.update.scheme", "http", "apub.update.authority", URI.create(baseUrl).getAuthority());
    }

    private void answer(HttpExchange exchange, Function<Map<String, String>, JsonElement> service) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            put(params, URLDecoder.decode(pair, StandardCharsets.UTF_8));
        }
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            put(params, URLDecoder.decode(pair, StandardCharsets.UTF_8));
        }
        JsonObject body = new JsonObject();
        if (APP_ID.equals(params.get("app_id")) && sign(params).equals(params.get("sign"))) {
            JsonElement data = service.apply(params);
            JsonObject response = new JsonObject();
            response.add("data", data);
            body.add("response", response);
            received(exchange, params, data == null ? "no data" : data.isJsonObject()
                    ? "version " + data.getAsJsonObject().get("version").getAsString() : data.toString());
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("code", 40001);
            error.addProperty("msg", "invalid sign");
            body.add("error_response", error);
            received(exchange, params, "refused: invalid sign");
        }
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void put(Map<String, String> params, String pair) {
        int equals = pair.indexOf('=');
        if (equals > 0) {
            params.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
    }

    /** The newest release of the bundle that is newer than app_version (newer +1), or the one equal to it (0). */
    private JsonElement release(Map<String, String> params, int newer) {
        JsonObject found = null;
        try {
            for (JsonElement element : JsonParser.parseString(
                    Files.readString(new File(FOLDER, "releases.json").toPath())).getAsJsonArray()) {
                JsonObject release = element.getAsJsonObject();
                String version = release.get("version").getAsString();
                if (release.get("bundle_id").getAsString().equals(params.get("bundle_id"))
                        && Integer.signum(compare(version, params.get("app_version"))) == newer
                        && (found == null || compare(version, found.get("version").getAsString()) > 0)) {
                    found = release.deepCopy();
                    found.addProperty("file_url", base + "/update/apk/" + release.get("apk").getAsString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** The gateway's sign: MD5 of the secret, each parameter but sign as key and value in key order, the secret. */
    private static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder(APP_SECRET);
        new TreeMap<>(params).forEach((key, value) -> text.append(key.equals("sign") ? "" : key + value));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append(APP_SECRET).toString()
                    .getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void received(HttpExchange exchange, Map<String, String> params, String answer) {
        StringBuilder line = new StringBuilder("update " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        for (String key : new String[]{"app_version", "channel", "properties", "package_id", "package_report_status", "message"}) {
            line.append(params.containsKey(key) ? " " + key + "=" + params.get(key) : "");
        }
        System.out.println(line + " -> " + answer);
        params.put("path", exchange.getRequestURI().getPath());
        RECEIVED.add(params);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
