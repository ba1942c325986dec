package host.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the servers the app reaches over HTTP by itself (media and document downloads, crash
 * reports): one small HTTP server on 127.0.0.1 (port host.server.port, 8077 by default, the one the
 * app's settings file names). The JVM's http.proxyHost/http.proxyPort point the app's other HTTP
 * requests at it too, so no run calls an address that the code names. GET serves the files of
 * host.server.dir (the core stand-in's files folder); any other request is kept (a crash report is
 * a POST) and answered 200. {@link #requests()} lists what came in.
 */
public final class LocalServer {

    private static HttpServer server;
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> BODIES = Collections.synchronizedList(new ArrayList<>());

    private LocalServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("host.server.port", 8077);
        File root = new File(System.getProperty("host.server.dir", System.getProperty("project.root", ".") + "/stubs/core/files"));
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (java.net.BindException e) {
            System.out.println("[server] port " + port + " is taken: another run's server answers");
            return;
        }
        server.createContext("/", exchange -> handle(exchange, root));
        server.start();
    }

    private static void handle(HttpExchange exchange, File root) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        REQUESTS.add(method + " " + exchange.getRequestURI());
        int status;
        byte[] answer;
        File file = new File(root, path).getCanonicalFile();
        if (method.equals("GET") || method.equals("HEAD")) {
            if (file.getPath().startsWith(root.getCanonicalPath()) && file.isFile()) {
                status = 200;
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                answer = new byte[0];
            }
        } else {
            BODIES.add(new String(body, java.nio.charset.StandardCharsets.UTF_8));
            status = 200;
            answer = "OK".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, method.equals("HEAD") ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!method.equals("HEAD")) {
                out.write(answer);
            }
        }
    }

    /** The requests that came in, as "METHOD uri". */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** The bodies of the requests that were not GET or HEAD (crash reports and the like). */
    public static List<String> bodies() {
        synchronized (BODIES) {
            return new ArrayList<>(BODIES);
        }
    }
}
