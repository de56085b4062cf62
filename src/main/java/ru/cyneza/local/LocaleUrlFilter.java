/*
 * Servlet filter that takes the part of the context path before the configured defaultContext and
 * strips its slashes. It stores any non-empty result as the "locale" request attribute, which
 * LanguageIdentifierPortalIml reads to pick the locale.
 */
package ru.cyneza.local;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Даный класс передает в request параметр locale при внутреннем перенаправлении
 * 
 */
public class LocaleUrlFilter implements Filter {

    private String defaultContext;

    public void init(FilterConfig filterConfig) throws ServletException {
        defaultContext = filterConfig.getInitParameter("defaultContext");
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // Example with defaultContext "geo": the context path "/en/geo" has the prefix "/en/",
        // which gives "en". The context path "/geo" has the prefix "/", which becomes empty, so no
        // attribute is set.
        String locale = httpRequest.getContextPath().substring(0,
                httpRequest.getContextPath().indexOf(defaultContext)).replace("/", "");
        if (!StringUtils.isEmpty(locale)) {
            request.setAttribute("locale", locale);
        }
        // The chain continues whether or not a locale was found.
        chain.doFilter(request, response);
    }

    public void destroy() {

    }

}
