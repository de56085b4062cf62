/*
 * ClosureJavaScriptWorker reads this when it transforms the class and puts these namespaces in the
 * component's bundle after any plain scripts. The names are used exactly as written, with no
 * symbol expansion.
 */
package ru.cyneza.geo.web.closure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the Closure namespaces a component needs (goog.require), e.g. "rs.zapa.layout".
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface IncludeClosureJavaScript {

    String[] value();
}
