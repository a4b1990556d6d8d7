// Stand-in for the video player's video API, which can't be had here (named in README.md).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video player's video API. From a small catalogue it answers the suggested
 * videos search, takes the tracking events that are posted to it, and serves each thumbnail and
 * icon path of the catalogue as a small solid-colour PNG.
 */
public final class VideoApiServer implements HttpHandler {
    /** id, game package, thumbnail path */
    private static final String[][] CATALOGUE = {
            {"1", "com.example.racer", "/thumbs/1.png"},
            {"2", "com.example.puzzle", "/thumbs/2.png"},
            {"3", "com.example.racer", "/thumbs/3.png"},
            {"4", "com.example.farm", "/thumbs/4.png"},
    };
    private final HttpServer server;
    private final List<String> requests = new ArrayList<String>();
    private final List<JSONObject> events = new ArrayList<JSONObject>();

    public VideoApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<JSONObject>(events);
    }

    /** The catalogue's video with this id, in the form that the search answers, or null. */
    public JSONObject video(long id) throws Exception {
        for (String[] entry : CATALOGUE) {
            if (entry[0].equals(String.valueOf(id))) {
                String base = url().substring(0, url().length() - 1);
                JSONObject icon = new JSONObject().put("url", base + "/icons/" + entry[1] + ".png");
                return new JSONObject().put("id", id).put("baseUrl", base).put("url", base + "/videos/" + id + ".mp4")
                        .put("thumbnails", new JSONObject().put("medium", entry[2]))
                        .put("game", new JSONObject().put("packageName", entry[1]).put("icon", icon));
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        int status = 200;
        String type = "application/json";
        byte[] answer;
        try {
            if (path.equals("/search") && query != null) {
                answer = search(query);
                status = answer == null ? 404 : 200;
            } else if (path.startsWith("/event/") && exchange.getRequestMethod().equals("POST")) {
                JSONObject event = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    events.add(event.put("path", path));
                    answer = new JSONObject().put("events", events.size()).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                answer = image(path);
                type = "image/png";
                status = answer == null ? 404 : 200;
            }
        } catch (Exception e) {
            status = 400;
            answer = null;
        }
        if (answer == null) {
            answer = ("{\"error\":" + status + "}").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        }
        System.out.println("[video api] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status
                + " " + (type.equals("image/png") ? answer.length + " bytes of PNG" : new String(answer, StandardCharsets.UTF_8)));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** The videos other than the one asked for, at most limit of them; null for an unknown id. */
    private byte[] search(String query) throws Exception {
        long id = -1;
        int limit = Integer.MAX_VALUE;
        for (String param : query.split("&")) {
            if (param.startsWith("id=")) id = Long.parseLong(param.substring(3));
            if (param.startsWith("limit=")) limit = Integer.parseInt(param.substring(6));
        }
        if (video(id) == null) {
            return null;
        }
        JSONArray found = new JSONArray();
        for (String[] entry : CATALOGUE) {
            long other = Long.parseLong(entry[0]);
            if (other != id && found.length() < limit) {
                found.put(video(other));
            }
        }
        return found.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A solid-colour PNG, its colour taken from the path, for a thumbnail or icon path of the catalogue. */
    private byte[] image(String path) throws IOException {
        for (String[] entry : CATALOGUE) {
            if (path.equals(entry[2]) || path.equals("/icons/" + entry[1] + ".png")) {
                BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 9; y++) {
                        image.setRGB(x, y, path.hashCode() & 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        }
        return null;
    }
}
