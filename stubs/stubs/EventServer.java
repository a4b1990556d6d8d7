// Stand-in for the SDK's event server, which can't be had here (named in README.md).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the SDK's event server. It takes a POST of a JSON array of events at /sdk/events,
 * signed in the X-Signature header (64 hex digits; it does not know the app's key), and answers
 * each event in order: error 904 with resendAfter for a device that a FIRST_RUN event has not
 * registered, error 400 for an event that lacks t, u or id, else success. It keeps what it takes.
 */
public final class EventServer implements HttpHandler {
    private final HttpServer server;
    private final long resendAfter;
    private final Set<String> registered = new HashSet<String>();
    private final List<JSONObject> events = new ArrayList<JSONObject>();

    /**
     * Starts the server on 127.0.0.1 at a free port; resendAfter is in ms.
     */
    public EventServer(long resendAfter) throws IOException {
        this.resendAfter = resendAfter;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/events", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/events";
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<JSONObject>(events);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"error\":\"POST only\"}";
        } else if (signature == null || !signature.matches("[0-9a-fA-F]{64}")) {
            status = 401;
            answer = "{\"error\":\"bad signature\"}";
        } else {
            try {
                answer = answer(new JSONArray(body)).toString();
            } catch (Exception e) {
                status = 400;
                answer = "{\"error\":\"" + e.getMessage() + "\"}";
            }
        }
        System.out.println("[event server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized JSONArray answer(JSONArray sent) throws Exception {
        JSONArray answers = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject event = sent.getJSONObject(i);
            String device = event.optString("u", null);
            JSONObject result = new JSONObject();
            if (!event.has("t") || device == null || !event.has("id")) {
                answers.put(new JSONObject().put("error", result.put("code", 400).put("clientId", event.opt("id"))));
            } else {
                if ("FIRST_RUN".equals(event.getString("t"))) {
                    registered.add(device);
                }
                result.put("clientId", event.get("id"));
                if (registered.contains(device)) {
                    events.add(event);
                    answers.put(new JSONObject().put("success", result));
                } else {
                    answers.put(new JSONObject().put("error", result.put("code", 904).put("resendAfter", resendAfter)));
                }
            }
            System.out.println("[event server] event " + event + " -> " + answers.get(i));
        }
        return answers;
    }
}
