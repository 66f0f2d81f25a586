// Stand-in for the app maker's servers, which can't be had: one small HTTP server on this machine.
// It serves the real files in files/ (the home page, the update description, the update package)
// and refuses every expiry (licence) request at /expiry.
// Start from the project's folder: java stubs/server/StandInServer.java [port [folder]]
// (port 8765 unless given: the one AppConfig names; folder stubs/server/files unless given)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class StandInServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path files = Paths.get(args.length > 1 ? args[1] : "stubs/server/files").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/expiry", exchange -> send(exchange, 403, "text/plain", "refused".getBytes()));
        server.createContext("/", exchange -> {
            Path file = files.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(files) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "not found".getBytes());
            } else {
                send(exchange, 200, type(file.toString()), Files.readAllBytes(file));
            }
        });
        server.start();
        System.out.println("stand-in server on http://localhost:" + port + "/ serving " + files);
    }

    static String type(String name) {
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "text/plain; charset=utf-8";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
