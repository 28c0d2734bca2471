// Stand-in for NameMC's likes API (api.namemc.com, not reachable here): GET /server/<server>/likes?profile=<uuid>.
package stubs.namemc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the liked UUIDs per server it is told about: POST /server/<server>/likes?profile=<uuid>
 * adds a like, DELETE the same removes it, GET answers "true" or "false" as NameMC does.
 * Usage: NameMCLikes [port] (default 8085); the API address is then http://127.0.0.1:<port>.
 */
public final class NameMCLikes {

    private static final Pattern PATH = Pattern.compile("/server/([^/]+)/likes");

    private final Map<String, Set<String>> likes = new ConcurrentHashMap<>();

    private NameMCLikes() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        HttpServer server = start(port);
        System.out.println("NameMC likes stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * The running server (port 0 takes a free one): getAddress().getPort(), stop(0).
     */
    public static HttpServer start(int port) throws IOException {
        NameMCLikes api = new NameMCLikes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/server/", api::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        String profile = profile(exchange.getRequestURI().getQuery());
        if (!matcher.matches() || profile == null) {
            answer(exchange, 400, "bad request");
            return;
        }
        Set<String> liked = likes.computeIfAbsent(matcher.group(1).toLowerCase(), server -> ConcurrentHashMap.newKeySet());
        switch (exchange.getRequestMethod()) {
            case "GET" -> answer(exchange, 200, String.valueOf(liked.contains(profile)));
            case "POST" -> answer(exchange, 200, String.valueOf(liked.add(profile)));
            case "DELETE" -> answer(exchange, 200, String.valueOf(liked.remove(profile)));
            default -> answer(exchange, 405, "method not allowed");
        }
    }

    private static String profile(String query) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith("profile=")) return pair.substring("profile=".length()).toLowerCase();
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }
}
