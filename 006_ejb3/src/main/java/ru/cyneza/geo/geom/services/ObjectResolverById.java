package ru.cyneza.geo.geom.services;

/**
 * Loads an object of the given class by its id.
 */
public interface ObjectResolverById {

    <T> T resolve(Class<T> clazz, Long id);
}
