/*
 * Turns one JSON object into a Tapestry stream response. The object is serialised to UTF-8 bytes
 * once, in the constructor, and every getStream call hands out a fresh stream over those same
 * bytes.
 */
package ru.cyneza.geo.web.coretapesry;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.Response;

/**
 * An event's answer of one JSON object, sent as "application/json" in UTF-8.
 */
public class JSONStreamResponse implements StreamResponse {

    private final byte[] content;

    public JSONStreamResponse(JSONObject json) {
        // Encoding happens here, so changes made to the JSONObject after construction never reach
        // the response.
        content = json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public InputStream getStream() {
        return new ByteArrayInputStream(content);
    }

    @Override
    public void prepareResponse(Response response) {
        // Keeps clients from reusing a cached answer.
        response.setHeader("Cache-Control", "no-cache");
    }
}
