package ru.cyneza.geo.web.closure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names plain (non-Closure) scripts a component needs, as asset paths such as
 * "classpath:js/googRequire.js".
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface IncludeRegularJavaScript {

    String[] value();
}
