package ru.cyneza.geo.web.coretapesry;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * As {@link ConfigurationValue} for component fields, but the field is left null when the key is
 * absent.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NullableConfigurationValue {

    /** Dotted configuration key. */
    String value();
}
