/*
 * Read-through cache backed by a ConcurrentHashMap. The constructor loads the initializer's
 * entries once. get by key falls back to the resolver on a miss and keeps any non-null answer. get
 * by criteria scans only the entries held at that moment and never calls the resolver. Nothing is
 * evicted.
 */
package ru.cyneza.geo.utils.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-memory map filled by its initializer when created; a key it does not hold is looked up
 * with the resolver and kept when found. Safe for use by several threads.
 */
public class SimpleCache<K, V> {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why nulls are filtered out
     * everywhere before a put.
     */
    private final Map<K, V> cache = new ConcurrentHashMap<K, V>();

    private final SimpleCacheKeyResolver<K, V> resolver;

    public SimpleCache(SimpleCacheInitializer<K, V> initializer, SimpleCacheKeyResolver<K, V> resolver) {
        this.resolver = resolver;
        for (Map.Entry<K, V> entry : initializer.initialize().entrySet()) {
            // Entries with a null key or value are dropped rather than letting put throw
            // NullPointerException.
            if (entry.getKey() != null && entry.getValue() != null) {
                cache.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The value of the key, resolved and kept on a miss; null for a null key or a value the
     * resolver does not find.
     */
    public V get(K key) {
        if (key == null) {
            return null;
        }
        V value = cache.get(key);
        // Two threads that miss the same key can both call the resolver; the later put replaces
        // the earlier value.
        if (value == null) {
            value = resolver.resolve(key);
            // A key the resolver cannot find is not remembered, so every later get asks the
            // resolver again.
            if (value != null) {
                cache.put(key, value);
            }
        }
        return value;
    }

    /**
     * Up to limit held values that the criteria match.
     */
    public Collection<V> get(SimpleCacheCriteria<K, V> criteria, int limit) {
        List<V> result = new ArrayList<V>();
        // The map's iteration order is unspecified, so which matches fill the limit is not fixed.
        // A limit of 0 or less gives an empty list.
        for (Map.Entry<K, V> entry : cache.entrySet()) {
            if (result.size() >= limit) {
                break;
            }
            if (criteria.match(entry.getKey(), entry.getValue())) {
                result.add(entry.getValue());
            }
        }
        return result;
    }
}
