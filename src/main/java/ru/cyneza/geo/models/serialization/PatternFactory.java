/*
 * Writing half of a pattern pair, implemented by XStreamBeanPatternFactory with XML strings.
 */
package ru.cyneza.geo.models.serialization;

/**
 * Serializes a bean into a pattern of type P.
 */
public interface PatternFactory<P> {

    P toPattern(Object bean) throws Exception;
}
