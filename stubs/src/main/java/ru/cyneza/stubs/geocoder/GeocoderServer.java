// Stand-in for the geocoder HTTP API (api.geocoder.url), which can't be had here: answers
// GET ?query=<town>, <street>, <number> from the addresses it holds.
//   found:     {"status":200,"count":n,"result":{"geoobject":[{"location":{"lat":..,"lon":..},
//               "boundedBox":{"northWest":{..},"southEast":{..}}}]}}
//   not found: {"status":404,"codeError":"NOT_FOUND","message":..}; no query: "EMPTY_QUERY" (400)
package ru.cyneza.stubs.geocoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.cyneza.stubs.StubServer;

public class GeocoderServer extends StubServer {

    private final Map<String, JsonObject> addresses = new ConcurrentHashMap<String, JsonObject>();

    public GeocoderServer(InetSocketAddress address, String path) throws IOException {
        super(address);
        getServer().createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = parseForm(exchange.getRequestURI().getRawQuery()).get("query");
                if (query == null || query.trim().isEmpty()) {
                    sendJson(exchange, 200, error(400, "EMPTY_QUERY", "The query is empty"));
                    return;
                }
                JsonObject found = addresses.get(normalize(query));
                if (found == null) {
                    sendJson(exchange, 200, error(404, "NOT_FOUND", "Nothing found for " + query));
                    return;
                }
                JsonArray geoobjects = new JsonArray();
                geoobjects.add(found);
                JsonObject result = new JsonObject();
                result.add("geoobject", geoobjects);
                JsonObject answer = new JsonObject();
                answer.addProperty("status", 200);
                answer.addProperty("count", 1);
                answer.add("result", result);
                sendJson(exchange, 200, answer.toString());
            }
        });
    }

    /**
     * Holds an address ("Town, Street, 12"; case and spacing ignored): its point and the box around
     * it, in degrees.
     */
    public void addAddress(String address, float lat, float lon, float northWestLat, float northWestLon,
                           float southEastLat, float southEastLon) {
        JsonObject boundedBox = new JsonObject();
        boundedBox.add("northWest", point(northWestLat, northWestLon));
        boundedBox.add("southEast", point(southEastLat, southEastLon));
        JsonObject geoobject = new JsonObject();
        geoobject.add("location", point(lat, lon));
        geoobject.add("boundedBox", boundedBox);
        addresses.put(normalize(address), geoobject);
    }

    private static JsonObject point(float lat, float lon) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", lat);
        point.addProperty("lon", lon);
        return point;
    }

    private static String error(int status, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("codeError", code);
        error.addProperty("message", message);
        return error.toString();
    }

    private static String normalize(String address) {
        return address.trim().replaceAll("\\s*,\\s*", ", ").replaceAll("\\s+", " ").toLowerCase();
    }
}
