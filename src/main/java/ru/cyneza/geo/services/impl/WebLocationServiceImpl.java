/*
 * Builds absolute URLs from the host of the request being served. Both methods parse the current
 * request URL and keep only its protocol, host and port. getLocalPath returns that root alone, and
 * getLocalPathToFile adds the context path and a file name to it. A malformed request URL is
 * logged at debug level and gives null.
 */
package ru.cyneza.geo.services.impl;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry5.services.RequestGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.services.WebLocationService;

public class WebLocationServiceImpl implements WebLocationService
{

    private static final Logger LOGGER = LoggerFactory.getLogger(WebLocationServiceImpl.class);

    private RequestGlobals requestGlobals;

    public WebLocationServiceImpl(RequestGlobals requestGlobals)
    {
        this.requestGlobals = requestGlobals;
    }

    @Override
    public URL getLocalPath()
    {
        HttpServletRequest request = requestGlobals.getHTTPServletRequest();
        try
        {
            URL path = new URL(request.getRequestURL().toString());
            return new URL(path.getProtocol(), path.getHost(), path.getPort(), "");
        }
        catch (MalformedURLException e)
        {
            LOGGER.debug(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public URL getLocalPathToFile(String fileName)
    {
        HttpServletRequest request = requestGlobals.getHTTPServletRequest();
        try
        {
            URL path = new URL(request.getRequestURL().toString());
            return new URL(path.getProtocol(), path.getHost(), path.getPort(), request.getContextPath() + fileName);
        }
        catch (MalformedURLException e)
        {
            LOGGER.debug(e.getMessage(), e);
            return null;
        }
    }

}
