package ru.cyneza.geo.web.pages;

import com.googlecode.tapestry5commons.utils.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.EventContext;

/**
 * Start page of the portal. Tapestry hands it every path that names no page, as its activation
 * context; those are answered with 404.
 */
public class Index {

    void onActivate(EventContext context) {
        if (context.getCount() > 0) {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
