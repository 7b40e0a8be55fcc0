/*
 * Stand-in for FCM's send server, which can't be reached from here: a small HTTP server on
 * 127.0.0.1 that takes POST fcm/send as FCM's legacy HTTP API does, keeps each message it accepted
 * and answers with a message_id. Runs and tests start it and point Common's address at url().
 */
package fcm;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FcmServer {
    /** The bodies of the messages accepted, in the order they came. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public FcmServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fcm/send", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void send(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String key = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        String reply;
        // Any Authorization value that starts with key= passes here, whereas FCM also checks that
        // the server key is valid and answers 401 when it is not.
        if (!"POST".equals(exchange.getRequestMethod()) || key == null || !key.startsWith("key=")) {
            status = 401;
            reply = "{\"error\":\"Unauthorized\"}";
        } else if (!body.has("to")) {
            status = 400;
            reply = "{\"error\":\"MissingRegistration\"}";
        } else {
            received.add(body);
            // FCM's legacy reply also carries multicast_id, success, failure and canonical_ids
            // fields, but this one sends only results.
            reply = "{\"results\":[{\"message_id\":\"0:" + received.size() + "\"}]}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
