// Stand-in for com.googlecode.lightstack.annotations.AjaxMethod (lightstack, not served by any
// registry): marks a component event handler whose XHR answer is the named zone of the component.
package com.googlecode.lightstack.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AjaxMethod {

    /**
     * Component id of the zone re-rendered for an XHR request.
     */
    String value();
}
