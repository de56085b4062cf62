/*
 * Gives one shared lock object per stored entity, keyed by the entity's real class name and its
 * id, so callers synchronize on the returned object. putIfAbsent makes concurrent first calls for
 * the same key agree on a single lock. No entry is ever removed here.
 */
package ru.cyneza.geo.utils;

import com.googlecode.daosupport.models.EntityBean;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.hibernate.proxy.HibernateProxyHelper;

/**
 * Locks for work on one stored object: every copy (and Hibernate proxy) of the same entity class
 * and id gets the same lock object.
 */
public final class SynchronizationByIdHelper {

    private static final ConcurrentMap<String, Object> LOCKS = new ConcurrentHashMap<String, Object>();

    private SynchronizationByIdHelper() {
    }

    public static Object createLock(Object entity) {
        // Uses the class behind a Hibernate proxy without initializing the proxy, so a proxy and
        // the loaded object produce the same key.
        Class<?> type = HibernateProxyHelper.getClassWithoutInitializingProxy(entity);
        Object id = entity instanceof EntityBean ? ((EntityBean<?>) entity).getId() : entity;
        // Keys compare as text: class a.B with id 5 gives "a.B#5". An object that is not an
        // EntityBean is keyed by its own toString.
        String key = type.getName() + "#" + id;
        Object lock = new Object();
        Object existing = LOCKS.putIfAbsent(key, lock);
        return existing != null ? existing : lock;
    }
}
