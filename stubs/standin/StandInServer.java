/* Stand-in for the servers the app talks to (not reachable here): the app's Parse-style backend at
 * backend.example and Google's web services at maps.googleapis.com (directions, reverse geocoding, nearby
 * search, place details). One HTTPS server on 127.0.0.1:443 does the real work on the seed file
 * stubs/standin/seed.json: it stores what is posted, answers queries by their fields and computes
 * distances and routes from the request. Runs and tests point the two hosts at it with
 * -Djdk.net.hosts.file and trust its certificate with -Djavax.net.ssl.trustStore. */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private final Map<String, List<JsonObject>> classes = new HashMap<>();
    private final List<JsonObject> places = new ArrayList<>();
    private HttpsServer server;

    /** Starts one server per process; later calls return at once. */
    public static synchronized void startOnce() throws Exception {
        if (System.getProperty("standin.running") == null) {
            new StandInServer().start(443);
            System.setProperty("standin.running", "true");
        }
    }

    public static void main(String[] args) throws Exception {
        new StandInServer().start(443);
        System.out.println("stand-in server on https://127.0.0.1:443");
    }

    /** The seed file; the device geocoder stand-in (src/test/java/standin) answers from its places too. */
    static JsonObject readSeed() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(System.getProperty("standin.seed", "stubs/standin/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The seed's places, with their locations, types and the geocode record of their address. */
    static List<JsonObject> places(JsonObject seed) {
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement p : seed.getAsJsonArray("places")) places.add(p.getAsJsonObject());
        return places;
    }

    /** What reverse geocoding answers: the geocode records of the places within 50 km, nearest first. */
    static List<JsonObject> geocodes(List<JsonObject> places, double[] at) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : nearest(places, at, null, 50000)) found.add(p.getAsJsonObject("geocode"));
        return found;
    }

    void start(int port) throws Exception {
        JsonObject seed = readSeed();
        for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("classes").entrySet()) {
            for (JsonElement o : c.getValue().getAsJsonArray()) store(c.getKey(), o.getAsJsonObject());
        }
        places.addAll(places(seed));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/parse/classes/", this::parse);
        server.createContext("/maps/api/", this::maps);
        server.createContext("/files/", this::file);
        server.start();
    }

    private synchronized JsonObject store(String className, JsonObject object) {
        // The first ten characters of a UUID, hyphen included, where Parse ids are letters and
        // digits only.
        if (!object.has("objectId")) object.addProperty("objectId", UUID.randomUUID().toString().substring(0, 10));
        if (!object.has("createdAt")) object.addProperty("createdAt", java.time.Instant.now().toString());
        classes.computeIfAbsent(className, k -> new ArrayList<>()).add(object);
        return object;
    }

    private synchronized JsonArray find(String className, JsonObject where) {
        JsonArray results = new JsonArray();
        // No limit, skip or order: every match comes back in insertion order, where Parse returns
        // 100 by default.
        for (JsonObject o : classes.getOrDefault(className, new ArrayList<>())) {
            boolean match = true;
            // Only exact field equality; a Parse operator such as $gt or $in is compared as a
            // plain value and so never matches.
            for (Map.Entry<String, JsonElement> w : where.entrySet()) {
                match &= sameValue(o.get(w.getKey()), w.getValue());
            }
            if (match) results.add(o);
        }
        return results;
    }

    private static boolean sameValue(JsonElement a, JsonElement b) {
        if (a == null || b == null) return a == b;
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return a.getAsDouble() == b.getAsDouble();
        }
        return a.equals(b);
    }

    private void parse(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/parse/classes/".length()).split("/");
        String method = ex.getRequestMethod();
        JsonObject reply = new JsonObject();
        int status = 200;
        if (method.equals("GET")) {
            String where = query(ex).get("where");
            reply.add("results", find(path[0], where == null ? new JsonObject() : JsonParser.parseString(where).getAsJsonObject()));
        } else if (method.equals("POST")) {
            JsonObject created = store(path[0], body(ex));
            reply.addProperty("objectId", created.get("objectId").getAsString());
            reply.addProperty("createdAt", created.get("createdAt").getAsString());
            status = 201;
        } else if (method.equals("PUT") && path.length == 2) {
            JsonObject changes = body(ex);
            synchronized (this) {
                for (JsonObject o : classes.getOrDefault(path[0], new ArrayList<>())) {
                    if (o.get("objectId").getAsString().equals(path[1])) {
                        // Fields are overwritten as sent, so a Parse __op such as Increment is
                        // stored as is, and the object gets no updatedAt field.
                        for (Map.Entry<String, JsonElement> c : changes.entrySet()) o.add(c.getKey(), c.getValue());
                        reply.addProperty("updatedAt", java.time.Instant.now().toString());
                    }
                }
            }
            // Parse also sends an error code and message; this reply body is empty.
            if (!reply.has("updatedAt")) status = 404;
        } else {
            // DELETE lands here, while Parse deletes the object.
            status = 405;
        }
        send(ex, status, reply);
    }

    private void maps(HttpExchange ex) throws IOException {
        String api = ex.getRequestURI().getPath().substring("/maps/api/".length());
        Map<String, String> q = query(ex);
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        String status;
        if (api.equals("directions/json")) {
            // Only lat,lng pairs are read and no API key is checked; the Directions API also takes
            // addresses and refuses requests without a key.
            double[] from = point(q.get("origin")), to = point(q.get("destination"));
            JsonObject route = new JsonObject(), polyline = new JsonObject();
            // An L-shaped path through the corner at origin latitude and destination longitude,
            // instead of a road route.
            polyline.addProperty("points", encodePolyline(new double[][]{from, {from[0], to[1]}, to}));
            route.add("overview_polyline", polyline);
            // The summary holds the travel mode, and the route has no legs, distance or duration
            // as Google's does.
            route.addProperty("summary", q.getOrDefault("mode", "driving"));
            results.add(route);
            reply.add("routes", results);
            status = "OK";
        } else if (api.equals("geocode/json")) {
            double[] at = point(q.get("latlng"));
            List<JsonObject> near = geocodes(places, at);
            // Only the nearest record is sent, where Google can return several.
            if (!near.isEmpty()) results.add(near.get(0));
            reply.add("results", results);
            status = results.size() > 0 ? "OK" : "ZERO_RESULTS";
        } else if (api.equals("place/nearbysearch/json")) {
            // Sorted by distance with a 50 km default radius; Google ranks by prominence unless
            // rankby=distance is asked.
            for (JsonObject p : nearest(places, point(q.get("location")), q.get("type"), Double.parseDouble(q.getOrDefault("radius", "50000")))) {
                JsonObject r = p.deepCopy();
                r.remove("geocode");
                r.remove("website");
                results.add(r);
            }
            reply.add("results", results);
            status = results.size() > 0 ? "OK" : "ZERO_RESULTS";
        } else if (api.equals("place/details/json")) {
            status = "NOT_FOUND";
            for (JsonObject p : places) {
                if (p.get("place_id").getAsString().equals(q.get("place_id"))) {
                    JsonObject r = new JsonObject();
                    r.add("formatted_address", p.getAsJsonObject("geocode").get("formatted_address"));
                    if (p.has("website")) r.add("website", p.get("website"));
                    reply.add("result", r);
                    status = "OK";
                }
            }
        } else {
            status = "INVALID_REQUEST";
        }
        reply.addProperty("status", status);
        send(ex, 200, reply);
    }

    /** The ad images in stubs/standin/files. */
    private void file(HttpExchange ex) throws IOException {
        java.nio.file.Path path = Paths.get("stubs/standin/files", Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        byte[] bytes = Files.exists(path) ? Files.readAllBytes(path) : new byte[0];
        ex.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Seed places of the type (any type when null) within the radius in metres, nearest first. */
    private static List<JsonObject> nearest(List<JsonObject> places, double[] at, String type, double radius) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : places) {
            boolean typed = type == null;
            for (JsonElement t : p.getAsJsonArray("types")) typed |= t.getAsString().equals(type);
            if (typed && distance(at, location(p)) <= radius) found.add(p);
        }
        found.sort(Comparator.comparingDouble(p -> distance(at, location(p))));
        return found;
    }

    private static double[] location(JsonObject place) {
        JsonObject l = place.getAsJsonObject("geometry").getAsJsonObject("location");
        return new double[]{l.get("lat").getAsDouble(), l.get("lng").getAsDouble()};
    }

    /** Great-circle distance in metres. */
    static double distance(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline format: deltas of 1e-5 degrees, 5-bit chunks offset by 63. */
    static String encodePolyline(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
