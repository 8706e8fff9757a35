// Stand-in of the MCSR Ranked web API (api.mcsrranked.com): a small local HTTP server answering from rankedapi/ranked-api-data.json.
package com.mcsrranked.api.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves {@code GET /matches?limit=N}, {@code /matches/<id>}, {@code /matches/<id>/replay} and {@code /leaderboard}
 * on 127.0.0.1, each answer wrapped as the API does: {@code {"status":"success","data":...}}; anything else is 404
 * with {@code {"status":"error","data":"Not found"}}.
 */
public class RankedApiServer {
    private final HttpServer server;
    private final JsonObject data;

    private RankedApiServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** @param port 0 for any free port */
    public static RankedApiServer start(int port) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(
                RankedApiServer.class.getResourceAsStream("/rankedapi/ranked-api-data.json"), StandardCharsets.UTF_8)) {
            // The data is read once at start from a bundled resource, so every answer stays fixed
            // while the server runs, unlike the live web API, whose matches and leaderboard
            // change.
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // This binds only the loopback address, so unlike the public API it answers only requests
        // from the same machine.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        RankedApiServer api = new RankedApiServer(server, data);
        server.createContext("/", api::handle);
        server.start();
        return api;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    public void close() {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonElement body = null;
        try {
            body = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery());
        } catch (RuntimeException ignored) {
            // a malformed id or limit is treated as an unknown path
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", body == null ? "error" : "success");
        if (body == null) {
            envelope.addProperty("data", "Not found");
        } else {
            envelope.add("data", body);
        }
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String path, String query) {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        JsonArray matches = this.data.getAsJsonArray("matches");
        if (parts.length == 1 && parts[0].equals("leaderboard")) {
            JsonObject board = new JsonObject();
            board.add("users", this.data.getAsJsonArray("leaderboard"));
            return board;
        }
        if (!parts[0].equals("matches") || parts.length > 3) {
            return null;
        }
        if (parts.length == 1) {
            int limit = query != null && query.startsWith("limit=") ? Integer.parseInt(query.substring(6)) : matches.size();
            JsonArray out = new JsonArray();
            for (int i = 0; i < Math.min(limit, matches.size()); i++) {
                out.add(withoutReplay(matches.get(i).getAsJsonObject()));
            }
            return out;
        }
        int id = Integer.parseInt(parts[1]);
        for (JsonElement el : matches) {
            JsonObject match = el.getAsJsonObject();
            if (match.get("id").getAsInt() == id) {
                if (parts.length == 2) {
                    return withoutReplay(match);
                }
                return parts[2].equals("replay") ? match.get("replay") : null;
            }
        }
        return null;
    }

    /** The replay seeds are served only under {@code matches/<id>/replay}, as the real API does. */
    private static JsonObject withoutReplay(JsonObject match) {
        JsonObject copy = match.deepCopy();
        copy.remove("replay");
        return copy;
    }

    public static void main(String[] args) throws IOException {
        RankedApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(api.getBaseUrl());
    }
}
