// Stand-in for com.googlecode.lightstack.log.LoggerFactory (lightstack, not served by any registry):
// hands out the slf4j logger named after the class that asks for it.
package com.googlecode.lightstack.log;

import org.slf4j.Logger;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    /**
     * The logger of the calling class, so a static field initialiser needs no class literal.
     */
    public static Logger make() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String caller = stack.length > 1 ? stack[1].getClassName() : LoggerFactory.class.getName();
        return org.slf4j.LoggerFactory.getLogger(caller);
    }
}
