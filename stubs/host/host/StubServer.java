// Stand-in for the outside servers the app talks to: one HTTP server on loopback, each server's
// part under its own paths. The start and the tests run it and point the settings at it.
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class StubServer {
    /** One outside server's part: its paths, and the settings that point the app at it. */
    public interface Part {
        void register(HttpServer server);

        Map<String, String> settings(String baseUrl);
    }

    private static final List<Part> PARTS = Arrays.asList(new CollectorStub(), new UpdateServer(), new UploadPart());
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once, on a free loopback port, and sets every part's settings. */
    public static synchronized String startAll() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            PARTS.forEach(part -> part.register(server));
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        PARTS.forEach(part -> part.settings(base).forEach(System::setProperty));
        return base;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stub server at " + startAll());
    }
}
