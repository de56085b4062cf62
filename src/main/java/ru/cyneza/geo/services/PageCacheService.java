package ru.cyneza.geo.services;

/**
 * Cache of rendered pages, built by PortalModule.
 */
public interface PageCacheService {
}
