// Stand-in for the outside header widget (portalConstants.headerWidgetResourceUrlV2) and for the
// social sign-in script (portalConstants.uLoginJS), which can't be had here.
//   GET <path>/html/?town=..&locale=..&backUrl=..&localePaths=..: the widget's bar: the town and a
//       link for each language, backUrl with the language's path in place of its %s
//   GET <path>/css/?.., <path>/js/?..: its style, and the script that puts the bar at the top of the
//       page's #header (whose data-url is the html's address)
//   GET /ulogin/ulogin.js: a script that signs nobody in
package ru.cyneza.stubs.widgets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import ru.cyneza.stubs.StubServer;

public class HeaderWidgetServer extends StubServer {

    private static final String CSS = ".header-widget { margin: 0; padding: 4px 8px; background: #eee; }\n"
            + ".header-widget li { display: inline; margin-right: 8px; }\n";

    private static final String JS = "document.addEventListener('DOMContentLoaded', function () {\n"
            + "    var header = document.getElementById('header');\n"
            + "    var xhr = new XMLHttpRequest();\n"
            + "    xhr.open('GET', header.getAttribute('data-url'));\n"
            + "    xhr.onload = function () {\n"
            + "        header.insertAdjacentHTML('afterbegin', xhr.responseText);\n"
            + "    };\n"
            + "    xhr.send();\n"
            + "});\n";

    private static final String ULOGIN_JS = "// Social sign-in stand-in: it signs nobody in.\n";

    public HeaderWidgetServer(InetSocketAddress address, String path) throws IOException {
        super(address);
        getServer().createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String part = exchange.getRequestURI().getPath().substring(path.length()).replace("/", "");
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                // The page fetches the html from its own host.
                exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
                if ("html".equals(part)) {
                    send(exchange, 200, "text/html; charset=UTF-8", html(query).getBytes(StandardCharsets.UTF_8));
                } else if ("css".equals(part)) {
                    send(exchange, 200, "text/css; charset=UTF-8", CSS.getBytes(StandardCharsets.UTF_8));
                } else if ("js".equals(part)) {
                    send(exchange, 200, "application/javascript; charset=UTF-8", JS.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        });
        getServer().createContext("/ulogin/ulogin.js", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Unlike the social sign-in script it stands for, which renders provider buttons
                // into the page, this script is a single comment line. It draws nothing and
                // defines nothing the page can call.
                send(exchange, 200, "application/javascript; charset=UTF-8", ULOGIN_JS.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private static String html(Map<String, String> query) {
        StringBuilder html = new StringBuilder("<ul class=\"header-widget\" data-town=\"")
                .append(escape(query.get("town"))).append("\"><li class=\"town\">").append(escape(query.get("town")))
                .append("</li>");
        String backUrl = query.get("backUrl");
        String localePaths = query.get("localePaths");
        if (backUrl != null && localePaths != null) {
            JsonObject paths = JsonParser.parseString(localePaths).getAsJsonObject();
            for (Map.Entry<String, JsonElement> locale : paths.entrySet()) {
                String href = backUrl.replace("%s", locale.getValue().getAsString()).replaceAll("/{2,}", "/");
                html.append("<li").append(locale.getKey().equals(query.get("locale")) ? " class=\"current\"" : "")
                        .append("><a href=\"").append(escape(href)).append("\">").append(escape(locale.getKey()))
                        .append("</a></li>");
            }
        }
        return html.append("</ul>").toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
