// Stand-in for the analytics collectors (production and QA) that AnalyticsAPI sends events to:
// it accepts each batch, keeps its events and prints one line per event.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CollectorStub implements StubServer.Part {
    private static final String PATH = "/v3/js/log";
    private static final String QA_PATH = "/qa" + PATH;
    private static final String[] FIELDS = {"type", "pageType", "loginId", "shopId", "mobile", "appId", "channel"};

    /** One line per event received, as printed. */
    public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void register(HttpServer server) {
        server.createContext(PATH, this::receive);
        server.createContext(QA_PATH, this::receive);
    }

    private void receive(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (JsonElement element : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject event = element.getAsJsonObject();
            StringBuilder line = new StringBuilder("collector " + exchange.getRequestURI().getPath() + " "
                    + event.get("eventId").getAsString());
            for (String field : FIELDS) {
                line.append(' ').append(field).append('=')
                        .append(event.has(field) ? event.get(field).getAsString() : null);
            }
            line.append(" properties=").append(event.get("params"));
            RECEIVED.add(line.toString());
            System.out.println(line);
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    @Override
    public Map<String, String> settings(String baseUrl) {
        return Map.of("analytics.server.address", baseUrl + PATH, "analytics.qa.server.address", baseUrl + QA_PATH);
    }
}
