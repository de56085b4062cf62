/*
 * Finds the client address for the current request. It prefers the x-real-ip header and falls back
 * to the servlet's remote address when that header is missing or empty.
 */
package ru.cyneza.geo.services.impl;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.services.RequestIPService;

public class RequestIPServiceImpl implements RequestIPService {

    private static final String X_REAL_IP = "x-real-ip";

    @Inject
    private HttpServletRequest httpServletRequest;

    @Override
    public String getIp() {
        String ip = getRealIp();
        if (StringUtils.isEmpty(ip))
            return httpServletRequest.getRemoteAddr();
        return ip;
    }

    /**
     * Header names are lowercased before comparing, so X-Real-IP in any case matches; the first
     * matching header wins.
     */
    private String getRealIp() {
        Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            if (headerName.toLowerCase().equals(X_REAL_IP)) {
                return httpServletRequest.getHeader(headerName);
            }
        }
        return null;
    }

}
