// Stand-in for com.googlecode.tapestry5security.utils.SavedRequest (tapestry5security, not served by
// any registry): remembers the address of a request, kept in the session, so a user can be sent back
// to it after logging in.
package com.googlecode.tapestry5security.utils;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class SavedRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    /**
     * Keeps the request's path, context path included, and its query string.
     */
    public void set(HttpServletRequest request) {
        String query = request.getQueryString();
        url = query == null ? request.getRequestURI() : request.getRequestURI() + "?" + query;
    }

    public void set(String url) {
        this.url = url;
    }

    /**
     * The saved address, or null when none is saved.
     */
    public String get() {
        return url;
    }

    public void clear() {
        url = null;
    }
}
