/*
 * Builds portal URLs relative to the servlet context path of the current Request.
 */
package ru.cyneza.geo.web.render;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.tapestry5.services.Request;

/**
 * Links of the portal's pages.
 */
public class PortalRenderHelper {

    private final Request request;

    public PortalRenderHelper(Request request) {
        this.request = request;
    }

    /**
     * The search results for the text, e.g. "/portal/search?text=pizza+hut".
     */
    public String renderSearchLink(String text) {
        try {
            // The text is trimmed and then form-encoded as UTF-8, so spaces become "+" and "&"
            // becomes "%26". A null text throws NullPointerException.
            return request.getContextPath() + "/search?text=" + URLEncoder.encode(text.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this line is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
