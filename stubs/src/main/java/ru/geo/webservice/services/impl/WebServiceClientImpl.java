// Stand-in for the web service client library (ru.geo.webservice), which no registry serves:
// posts {"method": name, "params": [args]} as JSON to the service URL and reads the JSON answer.
package ru.geo.webservice.services.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

import ru.geo.webservice.services.WebServiceClient;
import ru.geo.webservice.services.WebServiceResult;

public class WebServiceClientImpl implements WebServiceClient {

    private final String url;

    public WebServiceClientImpl(String url) {
        this.url = url;
    }

    public WebServiceResult executeMethod(String method, Object... args) {
        Map<String, Object> request = new LinkedHashMap<String, Object>();
        request.put("method", method);
        request.put("params", Arrays.asList(args));
        byte[] body = new Gson().toJson(request).getBytes(StandardCharsets.UTF_8);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("Web service " + url + " answered " + connection.getResponseCode()
                        + " to " + method);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    answer.write(buffer, 0, n);
                }
                return new WebServiceResult(new String(answer.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Web service " + url + " failed on " + method, e);
        }
    }
}
