package ru.cyneza.geo.services.portal;

/**
 * Cache of the portal footer; bound by PortalModule, not yet used by a page.
 */
public class FooterContentCacheService {
}
