/* Part of the stand-in for the app's backend: the HTTP server of the REST routes of WebServices (login, signup, forgot-password). */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * POST routes with JSON bodies under the base path of Config.API_BASE_URL. Answers are JSON; an
 * error is its HTTP status, whose reason phrase the JDK server writes as the standard one
 * ("Not Found", "Unauthorized", "Conflict"), which is what the app reads from response.message().
 */
final class RestServer {

    private static final String[] ROUTES = {"login", "signup", "forgot-password"};

    private final Backend backend;
    private final String basePath;
    private HttpServer server;

    RestServer(Backend backend, String basePath) {
        this.backend = backend;
        this.basePath = basePath == null || basePath.isEmpty() ? "/" : (basePath.endsWith("/") ? basePath : basePath + "/");
    }

    void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("The stand-in backend cannot listen on port " + port, e);
        }
        for (final String route : ROUTES) {
            server.createContext(basePath + route, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(route, exchange);
                }
            });
        }
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    private void serve(String route, HttpExchange exchange) throws IOException {
        try {
            Accounts.Answer answer;
            if (!exchange.getRequestURI().getPath().equals(basePath + route)) {
                answer = Accounts.error(404, "Not Found");
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                answer = Accounts.error(405, "Method Not Allowed");
            } else {
                JsonObject body = body(exchange.getRequestBody());
                answer = body == null ? Accounts.error(400, "Bad Request") : backend.rest(route, body);
            }
            byte[] bytes = new Gson().toJson(answer.body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static JsonObject body(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        try {
            JsonElement parsed = new JsonParser().parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
