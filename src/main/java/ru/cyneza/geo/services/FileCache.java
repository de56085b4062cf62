package ru.cyneza.geo.services;

/**
 * File store of the page cache; bound by PortalModule.
 */
public interface FileCache {
}
