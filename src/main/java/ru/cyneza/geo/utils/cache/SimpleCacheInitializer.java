/*
 * Called once, in the SimpleCache constructor; null keys and values are dropped.
 */
package ru.cyneza.geo.utils.cache;

import java.util.Map;

/**
 * The entries a {@link SimpleCache} starts with.
 */
public interface SimpleCacheInitializer<K, V> {

    Map<K, V> initialize();
}
