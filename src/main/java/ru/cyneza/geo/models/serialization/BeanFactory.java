/*
 * Reading half of a pattern pair; XStreamBeanPatternFactory implements it with XML strings as
 * patterns.
 */
package ru.cyneza.geo.models.serialization;

/**
 * Rebuilds a bean from its serialized pattern of type P.
 */
public interface BeanFactory<P> {

    Object fromPattern(P pattern) throws Exception;
}
