/*
 * Predicate for SimpleCache.get(criteria, limit): true keeps that entry's value.
 */
package ru.cyneza.geo.utils.cache;

/**
 * Selects entries of a {@link SimpleCache}.
 */
public interface SimpleCacheCriteria<K, V> {

    boolean match(K key, V value);
}
