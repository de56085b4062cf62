/*
 * Wraps an open stream as a Tapestry StreamResponse with a caller-chosen content type that the
 * browser is told to display in place.
 */
package ru.cyneza.geo.web.utils.tapestry;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

/**
 * A stream shown in the browser ("inline") with the given content type.
 */
public class CostomizableInlineResponse implements StreamResponse {

    private final InputStream stream;

    private final String contentType;

    public CostomizableInlineResponse(InputStream stream, String contentType) {
        this.stream = stream;
        this.contentType = contentType;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public InputStream getStream() throws IOException {
        // The same stream is returned each time, so the response can be streamed only once.
        return stream;
    }

    @Override
    public void prepareResponse(Response response) {
        // Only the disposition type is sent, without a file name.
        response.setHeader("Content-Disposition", "inline");
    }
}
