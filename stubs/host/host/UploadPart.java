// Stand-in for the upload servers: the token gateway that issues Qiniu upload tokens, Qiniu's
// upload server (one-request multipart uploads, and blocks, chunks and files) and Tencent COS
// (objects put in slices). Files and objects are kept in memory and served back at their URLs.
package host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.ParameterParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

public final class UploadPart implements StubServer.Part {
    /** The one access token the gateway knows. */
    public static final String ACCESS_TOKEN = "stub-access-token";
    private static final Gson GSON = new Gson();
    private final Set<String> uploadTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    @Override
    public void register(HttpServer server) {
        server.createContext("/qiniu/gw/app.img.qiniu.token/1.0.0/get", this::token);
        server.createContext("/qiniu/up", this::upload);
        server.createContext("/qiniu/files/", exchange -> get(exchange));
        server.createContext("/cos/", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) get(exchange); else putObject(exchange);
        });
    }

    @Override
    public Map<String, String> settings(String baseUrl) {
        return Map.of("zanuploader.token.base", baseUrl + "/qiniu/gw/",
                "zanuploader.upload.address", baseUrl + "/qiniu/up",
                "zanuploader.upload.base", baseUrl + "/qiniu/up/",
                "tencent.cos.endpoint", baseUrl + "/cos");
    }

    /** Form access_token and configName (app_public or app_private) give an upload token. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String space = form.get("configName");
        if (!ACCESS_TOKEN.equals(form.get("access_token"))) {
            reply(exchange, 200, Map.of("error_response", Map.of("code", 40010, "msg", "invalid access token")));
        } else if (!"app_public".equals(space) && !"app_private".equals(space)) {
            reply(exchange, 200, Map.of("error_response", Map.of("code", 40000, "msg", "unknown space")));
        } else {
            String token = space + ":" + ids.incrementAndGet();
            uploadTokens.add(token);
            reply(exchange, 200, Map.of("response", Map.of("token", token)));
        }
    }

    /** The multipart upload, mkblk/<block size>, bput/<ctx>/<offset> and mkfile/<size>/fname/<name>. */
    private void upload(HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getPath().substring("/qiniu/up".length());
        String[] path = rest.split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (rest.isEmpty()) {
            multipart(exchange, body);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !uploadTokens.contains(auth.replaceFirst("^UpToken ", ""))) {
            reply(exchange, 401, Map.of("error", "bad token"));
        } else if (path[1].equals("mkblk") && body.length <= Integer.parseInt(path[2])) {
            String ctx = "ctx" + ids.incrementAndGet();
            blocks.put(ctx, new ByteArrayOutputStream());
            chunk(exchange, ctx, body);
        } else if (path[1].equals("bput") && blocks.containsKey(path[2])
                && blocks.get(path[2]).size() == Long.parseLong(path[3])) {
            chunk(exchange, path[2], body);
        } else if (path[1].equals("mkfile")) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                blocks.getOrDefault(ctx, new ByteArrayOutputStream()).writeTo(file);
            }
            String name = new String(Base64.getUrlDecoder().decode(path.length > 4 ? path[4] : ""), StandardCharsets.UTF_8);
            if (file.size() != Long.parseLong(path[2])) {
                reply(exchange, 400, Map.of("error", "file size differs from its blocks"));
            } else {
                store(exchange, name, file.toByteArray());
            }
        } else {
            reply(exchange, 400, Map.of("error", "bad block, context or offset"));
        }
    }

    private void multipart(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = new ParameterParser().parse(type, ';').get("boundary");
        MultipartStream stream = new MultipartStream(new java.io.ByteArrayInputStream(body),
                boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        Map<String, String> fields = new HashMap<>();
        String name = null;
        byte[] file = null;
        for (boolean more = stream.skipPreamble(); more; more = stream.readBoundary()) {
            Map<String, String> disposition = new ParameterParser().parse(stream.readHeaders().split("\r\n")[0], ';');
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            stream.readBodyData(data);
            if (disposition.get("filename") != null) {
                name = disposition.get("filename");
                file = data.toByteArray();
            } else {
                fields.put(disposition.get("name"), data.toString(StandardCharsets.UTF_8));
            }
        }
        if (!uploadTokens.contains(fields.get("token"))) {
            reply(exchange, 401, Map.of("error", "bad token"));
        } else if (file == null) {
            reply(exchange, 400, Map.of("error", "no file"));
        } else {
            store(exchange, name, file);
        }
    }

    private void chunk(HttpExchange exchange, String ctx, byte[] body) throws IOException {
        ByteArrayOutputStream block = blocks.get(ctx);
        block.write(body);
        CRC32 crc32 = new CRC32();
        crc32.update(body);
        // In this stub, checksum is always empty and every chunk of a block gets back the same ctx
        // that mkblk issued. Qiniu's mkblk and bput instead return a checksum and a new ctx with
        // each chunk, and mkfile takes the last ctx of each block.
        reply(exchange, 200, Map.of("ctx", ctx, "checksum", "", "crc32", crc32.getValue(),
                "offset", block.size(), "host", base(exchange) + "/qiniu/up"));
    }

    private void store(HttpExchange exchange, String name, byte[] file) throws IOException {
        String key = ids.incrementAndGet() + "/" + name;
        stored.put("/qiniu/files/" + key, file);
        String url = base(exchange) + "/qiniu/files/" + key;
        reply(exchange, 200, Map.of("code", 0, "msg", "ok", "data", Map.of("attachment_id", key.split("/")[0],
                "attachment_title", name, "attachment_file", key, "attachment_url", url, "attachment_full_url", url,
                "attachment_size", String.valueOf(file.length),
                "file_ext", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "")));
    }

    /** PUT /cos/<appId>/<bucket>/<path>?offset=&size=[&insertOnly=1], signed in Authorization. */
    private void putObject(HttpExchange exchange) throws IOException {
        String object = exchange.getRequestURI().getPath();
        Map<String, String> query = new ParameterParser().parse(exchange.getRequestURI().getQuery(), '&');
        byte[] body = exchange.getRequestBody().readAllBytes();
        String sign = exchange.getRequestHeaders().getFirst("Authorization");
        long offset = Long.parseLong(query.get("offset"));
        if (sign == null || sign.isEmpty()) {
            reply(exchange, 401, Map.of("code", 401, "msg", "no sign"));
        } else if (offset == 0 && "1".equals(query.get("insertOnly")) && stored.containsKey(object)) {
            reply(exchange, 409, Map.of("code", 409, "msg", "object exists"));
        } else if (offset != 0 && (!blocks.containsKey(object) || blocks.get(object).size() != offset)) {
            reply(exchange, 400, Map.of("code", 400, "msg", "bad offset"));
        } else {
            if (offset == 0) {
                blocks.put(object, new ByteArrayOutputStream());
            }
            blocks.get(object).write(body);
            if (blocks.get(object).size() < Long.parseLong(query.get("size"))) {
                reply(exchange, 200, Map.of("code", 0, "msg", "ok"));
            } else {
                stored.put(object, blocks.remove(object).toByteArray());
                reply(exchange, 200, Map.of("code", 0, "msg", "ok", "access_url", base(exchange) + object));
            }
        }
    }

    private void get(HttpExchange exchange) throws IOException {
        byte[] data = stored.get(exchange.getRequestURI().getPath());
        log(exchange, data == null ? 404 : 200);
        exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (data != null) out.write(data);
        }
    }

    private static void reply(HttpExchange exchange, int status, Object json) throws IOException {
        log(exchange, status);
        byte[] data = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void log(HttpExchange exchange, int status) {
        System.out.println("server " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
    }

    private static String base(HttpExchange exchange) {
        return "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
    }
}
