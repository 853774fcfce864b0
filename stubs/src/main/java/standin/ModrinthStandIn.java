// Stand-in for the Modrinth API: a local HTTP server answering GET /v2/project/<slug>/version with the versions
// it was given (a JSON file, newest first), and 404 for any other slug or path.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ModrinthStandIn {
    private ModrinthStandIn() {
    }

    public static HttpServer start(int port, String slug, String versionsJson) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/", exchange -> {
            // Query parameters are ignored because only the path is compared, so every version is
            // returned, whereas Modrinth filters by loaders and game_versions; a project ID in
            // place of the slug gets 404 here.
            boolean known = exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().equals("/v2/project/" + slug + "/version");
            answer(exchange, known ? 200 : 404, known ? versionsJson : "{\"error\":\"not_found\"}");
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ModrinthStandIn PORT SLUG VERSIONS_FILE
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], Files.readString(Path.of(args[2])));
        System.out.println("Modrinth stand-in serving " + args[1] + " on 127.0.0.1:" + args[0]);
    }
}
