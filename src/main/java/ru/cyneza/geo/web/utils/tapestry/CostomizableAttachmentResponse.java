/*
 * Wraps an open stream as a Tapestry StreamResponse that the browser downloads instead of
 * displaying. Content-Disposition is set to attachment, with a file name built from name and
 * extension.
 */
package ru.cyneza.geo.web.utils.tapestry;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

/**
 * A stream the browser saves as the file name.extension.
 */
public class CostomizableAttachmentResponse implements StreamResponse {

    private final InputStream stream;

    private final String contentType;

    private final String name;

    private final String extension;

    public CostomizableAttachmentResponse(InputStream stream, String contentType, String name, String extension) {
        this.stream = stream;
        this.contentType = contentType;
        this.name = name;
        this.extension = extension;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public InputStream getStream() throws IOException {
        // The same stream object is returned on every call, and it can be read only once.
        return stream;
    }

    @Override
    public void prepareResponse(Response response) {
        // A null extension leaves the name alone: ("report", "pdf") gives "report.pdf", and
        // ("report", null) gives "report".
        String fileName = extension == null ? name : name + "." + extension;
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
    }
}
