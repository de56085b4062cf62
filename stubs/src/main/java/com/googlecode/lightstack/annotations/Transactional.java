// Stand-in for com.googlecode.lightstack.annotations.Transactional (lightstack, not served by any
// registry): marks a service or component method that runs inside a transaction.
package com.googlecode.lightstack.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Transactional {

    /**
     * Whether the method may join a transaction that is already open; false asks for a
     * transaction of its own.
     */
    boolean nested() default true;
}
