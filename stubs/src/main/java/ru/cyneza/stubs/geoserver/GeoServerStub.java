// Stand-in for GeoServer's REST API (gis.geoserver.restUrl), which can't be had here: serves the
// layers it holds and their default styles.
//   GET <path>/layers/<layer>.json  {"layer":{"name":..,"defaultStyle":{"name":<style>}}}
//   GET <path>/styles/<style>.sld   the style's SLD document
package ru.cyneza.stubs.geoserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.cyneza.stubs.StubServer;

public class GeoServerStub extends StubServer {

    private final Map<String, String> layerStyles = new ConcurrentHashMap<String, String>();
    private final Map<String, String> styles = new ConcurrentHashMap<String, String>();

    /**
     * @param restPath the REST root, e.g. "/geoserver/rest"
     */
    public GeoServerStub(InetSocketAddress address, final String restPath) throws IOException {
        super(address);
        // Requests are answered without any credentials, whereas GeoServer's REST API by default
        // answers only an administrator's login.
        getServer().createContext(restPath + "/layers/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(restPath.length() + "/layers/".length())
                        .replaceFirst("\\.json$", "");
                String style = layerStyles.get(name);
                if (style == null) {
                    sendJson(exchange, 404, "\"No such layer: " + name + "\"");
                    return;
                }
                // Only the layer's name and its default style's name are sent back. GeoServer's
                // own layer JSON also carries the layer type, its resource and an href for the
                // style.
                JsonObject defaultStyle = new JsonObject();
                defaultStyle.addProperty("name", style);
                JsonObject layer = new JsonObject();
                layer.addProperty("name", name);
                layer.add("defaultStyle", defaultStyle);
                JsonObject answer = new JsonObject();
                answer.add("layer", layer);
                sendJson(exchange, 200, answer.toString());
            }
        });
        getServer().createContext(restPath + "/styles/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(restPath.length() + "/styles/".length())
                        .replaceFirst("\\.sld$", "");
                String sld = styles.get(name);
                if (sld == null) {
                    send(exchange, 404, "text/plain", ("No such style: " + name).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "application/vnd.ogc.sld+xml", sld.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** A layer drawn with the style, given as its SLD document. */
    public void addLayer(String layer, String style, String sld) {
        layerStyles.put(layer, style);
        styles.put(style, sld);
    }
}
