/*
 * Called on every cache miss; a null answer is not cached.
 */
package ru.cyneza.geo.utils.cache;

/**
 * Finds the value of a key the {@link SimpleCache} does not hold yet; null when there is none.
 */
public interface SimpleCacheKeyResolver<K, V> {

    V resolve(K key);
}
