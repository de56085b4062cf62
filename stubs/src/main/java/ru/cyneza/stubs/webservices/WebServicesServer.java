// Stand-in for the portal's remote JSON web services (portalConstants.webServices), which can't be
// had here: the session service (/session), the token service (/token), the advanced-info
// service (/advancedInfo/..., /advancedInfoLocale/...) and the spatial index service (/spatial),
// answering from the sessions, aliases and index entries they hold.
// /session, /token and /spatial take {"method": name, "params": [...]} and answer the JSON of the
// result; the advanced-info methods take the form parameter "json".
package ru.cyneza.stubs.webservices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ru.cyneza.stubs.StubServer;

public class WebServicesServer extends StubServer {

    private final Gson gson = new Gson();

    /** Session or token name -> its data; one map for each service. */
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<String, Map<String, String>>();

    /** app|id|locale -> organization URL, app|alias -> id. */
    private final Map<String, String> urls = new ConcurrentHashMap<String, String>();
    private final Map<String, Long> ids = new ConcurrentHashMap<String, Long>();

    private final List<SpatialEntry> spatialIndex = new ArrayList<SpatialEntry>();

    public WebServicesServer(InetSocketAddress address) throws IOException {
        super(address);
        getServer().createContext("/session", new RecordsHandler(sessions, "Session"));
        getServer().createContext("/token", new RecordsHandler(tokens, "Token"));
        getServer().createContext("/advancedInfo/", new AdvancedInfoHandler());
        getServer().createContext("/advancedInfoLocale/", new AdvancedInfoHandler());
        getServer().createContext("/spatial", new SpatialHandler());
    }

    /** The organization's address for the application and locale (language tag), under its alias. */
    public void addAlias(String app, long id, String alias, String locale, String url) {
        urls.put(app + "|" + id + "|" + locale, url);
        ids.put(app + "|" + alias, id);
    }

    /** A geometry of a geo object in a spatial table, with its bounds (EPSG:3395). */
    public synchronized void addSpatialEntry(long geoobjectId, long geometryId, String spatialTable,
                                             double minX, double minY, double maxX, double maxY) {
        spatialIndex.add(new SpatialEntry(geoobjectId, geometryId, spatialTable, minX, minY, maxX, maxY));
    }

    /** Whether the session service holds a session of that name. */
    public boolean hasSession(String name) {
        return sessions.containsKey(name);
    }

    private abstract class JsonMethodHandler implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JsonObject request = JsonParser.parseString(new String(readBody(exchange), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            JsonArray params = request.has("params") ? request.getAsJsonArray("params") : new JsonArray();
            try {
                sendJson(exchange, 200, gson.toJson(call(request.get("method").getAsString(), params)));
            } catch (IllegalArgumentException e) {
                sendJson(exchange, 400, gson.toJson(e.getMessage()));
            }
        }

        protected abstract Object call(String method, JsonArray params);
    }

    /** The session or token service: named records of string data. */
    private class RecordsHandler extends JsonMethodHandler {

        private final Map<String, Map<String, String>> records;
        private final String kind;

        RecordsHandler(Map<String, Map<String, String>> records, String kind) {
            this.records = records;
            this.kind = kind;
        }

        @Override
        protected Object call(String method, JsonArray params) {
            if (method.equals("generate" + kind + "Record")) {
                return UUID.randomUUID().toString();
            }
            String name = params.get(0).getAsString();
            if (method.equals("create" + kind + "Record")) {
                records.putIfAbsent(name, new ConcurrentHashMap<String, String>());
                return null;
            }
            if (method.equals("destroy" + kind + "Record")) {
                records.remove(name);
                return null;
            }
            Map<String, String> data = records.get(name);
            String key = params.get(1).getAsString();
            if (method.equals("add" + kind + "Data")) {
                if (data == null) {
                    throw new IllegalArgumentException("No record " + name);
                }
                data.put(key, params.get(2).getAsString());
                return null;
            }
            if (method.equals("get" + kind + "Data")) {
                return data == null ? null : data.get(key);
            }
            if (method.equals("remove" + kind + "Data")) {
                if (data != null) {
                    data.remove(key);
                }
                return null;
            }
            throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private class AdvancedInfoHandler implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String method = exchange.getRequestURI().getPath().replaceFirst("^/advancedInfo(Locale)?/", "");
            String json = parseForm(new String(readBody(exchange), StandardCharsets.UTF_8)).get("json");
            JsonObject request = json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
            String app = request.has("name") ? request.get("name").getAsString() : null;
            Object answer;
            if (method.equals("getOrganizationUrlsLocale")) {
                Map<Long, String> found = new LinkedHashMap<Long, String>();
                for (JsonElement id : request.getAsJsonArray("id")) {
                    String url = urls.get(app + "|" + id.getAsLong() + "|" + request.get("locale").getAsString());
                    if (url != null) {
                        found.put(id.getAsLong(), url);
                    }
                }
                answer = found;
            } else if (method.equals("getAliasByAppAndIdLocale")) {
                answer = urls.get(app + "|" + request.get("id").getAsLong() + "|" + request.get("locale").getAsString());
            } else if (method.equals("getIdByAliasAndApp")) {
                answer = ids.get(app + "|" + request.get("alias").getAsString());
            } else {
                sendJson(exchange, 404, gson.toJson("Unknown method " + method));
                return;
            }
            sendJson(exchange, 200, gson.toJson(answer));
        }
    }

    /** The spatial index: which geo object a geometry belongs to, which object lies at a point. */
    private class SpatialHandler extends JsonMethodHandler {

        @Override
        protected Object call(String method, JsonArray params) {
            synchronized (WebServicesServer.this) {
                if (method.equals("rebuildIndexes")) {
                    return null;
                }
                for (int i = spatialIndex.size() - 1; i >= 0; i--) {
                    SpatialEntry entry = spatialIndex.get(i);
                    if (method.equals("geoobjectByGeometryId") && entry.geometryId == params.get(0).getAsLong()
                            || method.equals("geoobjectById") && entry.geoobjectId == params.get(0).getAsLong()
                            || method.equals("queryForTop") && entry.contains(params.get(0).getAsDouble(),
                                    params.get(1).getAsDouble())) {
                        return entry.toMap();
                    }
                }
                if (method.equals("geoobjectByGeometryId") || method.equals("geoobjectById") || method.equals("queryForTop")) {
                    return null;
                }
                throw new IllegalArgumentException("Unknown method " + method);
            }
        }
    }

    private static class SpatialEntry {
        final long geoobjectId;
        final long geometryId;
        final String spatialTable;
        final double minX;
        final double minY;
        final double maxX;
        final double maxY;

        SpatialEntry(long geoobjectId, long geometryId, String spatialTable, double minX, double minY,
                     double maxX, double maxY) {
            this.geoobjectId = geoobjectId;
            this.geometryId = geometryId;
            this.spatialTable = spatialTable;
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
        }

        boolean contains(double x, double y) {
            return x >= minX && x <= maxX && y >= minY && y <= maxY;
        }

        Map<String, String> toMap() {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("geoobjectId", String.valueOf(geoobjectId));
            map.put("geometryId", String.valueOf(geometryId));
            map.put("spatialTable", spatialTable);
            return map;
        }
    }
}
