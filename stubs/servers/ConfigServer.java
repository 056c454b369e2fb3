// Stand-in for the app's remote config server (stubs/), see README. It runs on loopback and the
// app reaches it as its HTTP proxy; it answers every GET with stubs/config.json and never prints
// or logs the address it was asked for.
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class ConfigServer {
    private static HttpServer server;

    /** Starts the server once and returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            final byte[] config = Files.readAllBytes(Paths.get("stubs/config.json"));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                if (exchange.getRequestMethod().equals("GET")) {
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, config.length);
                    try (OutputStream body = exchange.getResponseBody()) {
                        body.write(config);
                    }
                } else {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                }
            });
            server.start();
        }
        return server.getAddress().getPort();
    }
}
