package ru.cyneza.geo.services;

/**
 * Hands out cached pages; bound by PortalModule and given to the page cache.
 */
public interface PageDistributor {
}
