package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the version server that VersionChecker asks (the URL in R.string.verson_chekurl,
 * http://localhost:8765/version): it answers, as plain text, the latest version number it is given.
 */
public final class VersionServer {
    private final HttpServer server;

    public VersionServer(int port, int latestVersion) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/version", exchange -> {
            byte[] body = String.valueOf(latestVersion).getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the version number given (default 2) on port 8765 until the process ends. */
    public static void main(String[] args) throws IOException {
        new VersionServer(8765, args.length > 0 ? Integer.parseInt(args[0]) : 2);
        System.out.println("version stand-in on http://localhost:8765/version");
    }
}
