/*
 * Contract for runtime-generated entity proxies: each exposes its dirty-tracking state, the
 * persistent context it belongs to and its property and class metadata.
 */
package ru.cyneza.geo.orm;

import java.util.Map;

import ru.cyneza.geo.orm.metadata.ClassMetaData;

/**
 * Implemented by the generated <Entity>Proxy classes (see ProxyGenerator), which override exactly
 * these methods.
 */
public interface EntityProxy {
    void init();

    EntityState getEntityState();

    PersistentContext getPersistentContext();

    Map<String, PropertyInfo> getPropertyInfos();

    /**
     * The entity class the proxy stands for, not the generated proxy class.
     */
    Class<?> getRealObjectClass();

    void setPersistentContext(PersistentContext persistentContext);

    void setClassMetaData(ClassMetaData classMetaData);

    ClassMetaData getClassMetaData();
}
