package ru.cyneza.geo.web.coretapesry;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a component field, or a service field or constructor parameter, that receives the
 * configuration value stored under the given key. A missing key is an error.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ConfigurationValue {

    /** Dotted configuration key, e.g. "fileStorage.saveFileUrl". */
    String value();
}
