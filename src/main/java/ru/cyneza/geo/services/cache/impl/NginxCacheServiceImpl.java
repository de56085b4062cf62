/*
 * Invalidates cached pages asynchronously. resetByURL strips a trailing slash, parses the URL and
 * queues it. One daemon thread, started by the constructor, drains the queue and launches two curl
 * requests per URL, one without the slash and one with it. resetCommentCache builds a
 * comment-resource URL from the theme id plus all branch ids and all event-log types; those two
 * sets are computed once and then reused.
 */
package ru.cyneza.geo.services.cache.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.models.EventLogType;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.cache.NginxCacheService;

public class NginxCacheServiceImpl implements NginxCacheService {

    private static final Logger LOGGER = LoggerFactory.getLogger(NginxCacheServiceImpl.class);
    private static final long SLEEP_MILLISECONDS = 500;
    private static final Pattern ENDING_SLASH = Pattern.compile("\\/$");
    /**
     * Filled lazily by getAllBranches; it stays null until the first comment reset and is never
     * recomputed after that.
     */
    private String allBranches = null;
    private String allEventLogTypes = null;
    private final Configuration configuration;
    private final PortalConstants portalConstants;
    private final DaoManager daoManager;
    /**
     * Hand-off between callers of resetByURL and the single ClearCache thread; its capacity is
     * Integer.MAX_VALUE, so add does not fail for lack of room.
     */
    private final BlockingQueue<URL> urlQueue = new LinkedBlockingQueue<>();

    public NginxCacheServiceImpl(Configuration configuration, PortalConstants portalConstants, DaoManager daoManager) {
        this.configuration = configuration;
        this.portalConstants = portalConstants;
        this.daoManager = daoManager;
        // The thread field initializer has already run before this constructor body, so the worker
        // exists here; as a daemon it does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    private String getAllBranches() {
        if(allBranches == null) {
            // Braced, comma-joined ids of every branch, used as one URL path segment.
            List<Long> ids = new ArrayList<>();
            for (RSBranch branch : daoManager.getGenericDao().findAll(RSBranch.class)) {
                ids.add(branch.getId());
            }
            // For example, branches with ids 3 and 7 give "{3,7}".
            allBranches = "{"+StringUtils.join(ids, ",")+"}";
        }
        return allBranches;
    }
    
    private String getAllEventLogTypes() {
        if (allEventLogTypes == null) {
            // Joins the enum constants' toString values; two constants named A and B would give
            // "{A,B}".
            allEventLogTypes = "{"+StringUtils.join(EventLogType.values(), ',') + "}";
        }
        return allEventLogTypes;
    }

    private class ClearCache implements Runnable {

        @Override
        public void run() {
            try {
                // Runs until interrupted; an InterruptedException from the idle sleep ends the
                // thread, and queued URLs are not processed after that.
                while (true) {
                    if (isNotEmpty()) {
                        clearNext();
                    }
                }
            } catch (InterruptedException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }

        private boolean isNotEmpty() throws InterruptedException {
            if(!urlQueue.isEmpty()) {
                return true;
            } else {
                Thread.sleep(SLEEP_MILLISECONDS);
                return false;
            }
        }

        private void clearNext() {
            try {
                // This thread is the only consumer and isNotEmpty has just seen an element, so
                // take returns without waiting.
                URL url = urlQueue.take();
                String urlWithAppendSlash = String.format("%s/", url);
                String urlWitoutAppendSlash = url.toString();
                for (String currentUrl: new String[]{urlWitoutAppendSlash, urlWithAppendSlash}) {
                   // Each argument passed separately so the URL is never parsed as part of a command line
                   ProcessBuilder pb = new ProcessBuilder("curl", "-s", "-o", "/dev/null", "-H", "X-Update: 1", currentUrl);
                   // start launches curl without waiting for it or reading its exit code, so the
                   // log line below only means the requests were launched.
                   pb.start();
                }
                LOGGER.info(String.format("Cahce from URL: '%s', clear.", url.toString()));
            } catch (Exception ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }
    private final Thread thread = new Thread(new ClearCache());

    @Override
    public void resetByURL(String url) {
        try {
            // A malformed string reaches the caller as IllegalArgumentException and is never
            // queued.
            urlQueue.add(getUrlWithoutEndSlash(url));
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            throw new IllegalArgumentException("String argument is not valid URL");
        }
    }

    private URL getUrlWithoutEndSlash(String url) throws MalformedURLException {
        return new URL(ENDING_SLASH.matcher(url).replaceAll(""));
    }

    @Override
    public void resetAll() {
    }

    @Override
    public void resetCommentCache(long themeId, String pageUrl) {
        String url = createCommentResetUrl(Long.toString(themeId), getAllBranches(), pageUrl, getAllEventLogTypes());
        resetByURL(url);
    }
    
    private String createCommentResetUrl(String themeId, String branchId, String pageUrl, String eventLogType) {
        // The resource link is prepended as is, with no separator added; theme 42, branches {3,7},
        // page p and types {A,B} give <link>comments/42/{3,7}/p/{A,B}.
        return String.format("%scomments/%s/%s/%s/%s", portalConstants.getResourceLink(), themeId, branchId, pageUrl, eventLogType);
    }

}
