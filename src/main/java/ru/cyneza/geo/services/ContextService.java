package ru.cyneza.geo.services;

/**
 * Context paths of the portal applications; bound by PortalModule, not yet used by a page.
 */
public interface ContextService {
}
