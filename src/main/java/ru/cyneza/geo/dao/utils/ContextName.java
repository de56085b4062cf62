/*
 * Marks a field with the name it carries in an event context. Runtime retention lets reflection
 * read it, and value has no default.
 */
package ru.cyneza.geo.dao.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name under which a field of a params object travels in an event context, as a name/value
 * pair (see ContextUtils).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ContextName {

    String value();
}
