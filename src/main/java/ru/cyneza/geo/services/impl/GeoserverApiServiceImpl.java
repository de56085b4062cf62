/*
 * Reads a layer's default style from GeoServer in two REST requests. The layer's JSON gives the
 * style name, then that style's SLD is fetched and parsed into a namespace-aware DOM. Names are
 * percent-encoded into each path, and a non-200 answer becomes an IOException. Every failure
 * reaches the caller as one IllegalStateException naming the layer.
 */
package ru.cyneza.geo.services.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import ru.cyneza.geo.services.GeoserverApiService;

/**
 * GeoServer's REST API: the layer names its default style, whose SLD is then read.
 */
public class GeoserverApiServiceImpl implements GeoserverApiService {

    private final String restUrl;

    /**
     * @param restUrl the REST root, e.g. "http://127.0.0.1:8184/geoserver/rest"
     */
    public GeoserverApiServiceImpl(String restUrl) {
        this.restUrl = restUrl.endsWith("/") ? restUrl.substring(0, restUrl.length() - 1) : restUrl;
    }

    @Override
    public Document getDefaultStyle(String layer) {
        try {
            JsonObject layerInfo;
            InputStream in = open(restUrl + "/layers/" + encode(layer) + ".json");
            try {
                layerInfo = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                in.close();
            }
            // Any key missing on the way to layer.defaultStyle.name throws here, and the catch
            // below wraps that exception.
            String style = layerInfo.getAsJsonObject("layer").getAsJsonObject("defaultStyle").get("name").getAsString();
            in = open(restUrl + "/styles/" + encode(style) + ".sld");
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Namespace awareness keeps the SLD's namespaced elements addressable by their
                // namespace URI.
                factory.setNamespaceAware(true);
                return factory.newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read the default style of layer " + layer, e);
        }
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("GeoServer answered " + connection.getResponseCode() + " to " + url);
        }
        return connection.getInputStream();
    }

    private static String encode(String name) throws IOException {
        // URLEncoder is meant for form data and writes a space as "+", which a path would read as
        // a plus sign; "main roads" becomes "main%20roads". A real "+" was already turned into
        // "%2B", so the replace can't touch it.
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }
}
