// Starts the stand-ins of the outside servers the portal calls (file storage, geocoder, remote JSON
// services, GeoServer, mail server, header widget with the sign-in script) on the 127.0.0.1 addresses the shipped settings name.
//   java ru.cyneza.stubs.StubServers [data.json]
// data.json may hold what the servers answer from: {"geocoder": [{"address": "Town, Street, 1",
// "lat": .., "lon": .., "northWest": {"lat": .., "lon": ..}, "southEast": {..}}], "aliases": [{"app":
// .., "id": .., "alias": .., "locale": "ru-RU", "url": ..}], "spatial": [{"geoobjectId": ..,
// "geometryId": .., "table": .., "minX": .., "minY": .., "maxX": .., "maxY": ..}], "geoserver":
// [{"layer": .., "style": .., "sldFile": ..}]}. Files go to target/file-storage, mails to target/mails.
package ru.cyneza.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.cyneza.stubs.filestorage.FileStorageServer;
import ru.cyneza.stubs.geocoder.GeocoderServer;
import ru.cyneza.stubs.geoserver.GeoServerStub;
import ru.cyneza.stubs.mail.MailServer;
import ru.cyneza.stubs.webservices.WebServicesServer;
import ru.cyneza.stubs.widgets.HeaderWidgetServer;

public class StubServers {

    public static final String HOST = "127.0.0.1";
    public static final int FILE_STORAGE_PORT = 8181;
    public static final int GEOCODER_PORT = 8182;
    public static final int WEB_SERVICES_PORT = 8183;
    public static final int GEOSERVER_PORT = 8184;
    public static final int MAIL_PORT = 8185;
    public static final int WIDGETS_PORT = 8186;
    public static final String MAIL_KEY = "portal-mail-key";

    public final FileStorageServer fileStorage;
    public final GeocoderServer geocoder;
    public final WebServicesServer webServices;
    public final GeoServerStub geoServer;
    public final MailServer mail;
    public final HeaderWidgetServer headerWidget;

    public StubServers(File fileStorageFolder, File mailFolder) throws IOException {
        fileStorage = new FileStorageServer(new InetSocketAddress(HOST, FILE_STORAGE_PORT), fileStorageFolder);
        geocoder = new GeocoderServer(new InetSocketAddress(HOST, GEOCODER_PORT), "/geocoder");
        webServices = new WebServicesServer(new InetSocketAddress(HOST, WEB_SERVICES_PORT));
        geoServer = new GeoServerStub(new InetSocketAddress(HOST, GEOSERVER_PORT), "/geoserver/rest");
        mail = new MailServer(new InetSocketAddress(HOST, MAIL_PORT), "/mail", MAIL_KEY, mailFolder);
        headerWidget = new HeaderWidgetServer(new InetSocketAddress(HOST, WIDGETS_PORT), "/widgets/header/");
    }

    public StubServers start() {
        for (StubServer server : new StubServer[] {fileStorage, geocoder, webServices, geoServer, mail, headerWidget}) {
            server.start();
        }
        return this;
    }

    public void stop() {
        for (StubServer server : new StubServer[] {fileStorage, geocoder, webServices, geoServer, mail, headerWidget}) {
            server.stop();
        }
    }

    /** Gives the servers the data of a data file (see the top of this file). */
    public void load(File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement element : array(data, "geocoder")) {
            JsonObject a = element.getAsJsonObject();
            JsonObject nw = a.getAsJsonObject("northWest");
            JsonObject se = a.getAsJsonObject("southEast");
            geocoder.addAddress(a.get("address").getAsString(), a.get("lat").getAsFloat(), a.get("lon").getAsFloat(),
                    nw.get("lat").getAsFloat(), nw.get("lon").getAsFloat(), se.get("lat").getAsFloat(), se.get("lon").getAsFloat());
        }
        for (JsonElement element : array(data, "aliases")) {
            JsonObject a = element.getAsJsonObject();
            webServices.addAlias(a.get("app").getAsString(), a.get("id").getAsLong(), a.get("alias").getAsString(),
                    a.get("locale").getAsString(), a.get("url").getAsString());
        }
        for (JsonElement element : array(data, "spatial")) {
            JsonObject s = element.getAsJsonObject();
            webServices.addSpatialEntry(s.get("geoobjectId").getAsLong(), s.get("geometryId").getAsLong(),
                    s.get("table").getAsString(), s.get("minX").getAsDouble(), s.get("minY").getAsDouble(),
                    s.get("maxX").getAsDouble(), s.get("maxY").getAsDouble());
        }
        for (JsonElement element : array(data, "geoserver")) {
            JsonObject l = element.getAsJsonObject();
            File sld = new File(dataFile.getParentFile(), l.get("sldFile").getAsString());
            geoServer.addLayer(l.get("layer").getAsString(), l.get("style").getAsString(),
                    new String(Files.readAllBytes(sld.toPath()), StandardCharsets.UTF_8));
        }
    }

    private static Iterable<JsonElement> array(JsonObject data, String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new com.google.gson.JsonArray();
    }

    public static void main(String[] args) throws IOException {
        StubServers servers = new StubServers(new File("target/file-storage"), new File("target/mails"));
        if (args.length > 0) {
            servers.load(new File(args[0]));
        }
        servers.start();
        System.out.println("Stand-in servers listen on " + HOST + ": file storage " + FILE_STORAGE_PORT
                + ", geocoder " + GEOCODER_PORT + ", web services " + WEB_SERVICES_PORT + ", GeoServer "
                + GEOSERVER_PORT + ", mail " + MAIL_PORT + ", header widget and sign-in script " + WIDGETS_PORT);
    }
}
