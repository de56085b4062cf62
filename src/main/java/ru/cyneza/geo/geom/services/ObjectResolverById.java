package ru.cyneza.geo.geom.services;

/**
 * Finds an object of a class by its id; null when there is none.
 */
public interface ObjectResolverById {

    <T> T resolve(Class<T> clazz, Long id);
}
