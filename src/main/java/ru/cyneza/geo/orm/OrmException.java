/*
 * Unchecked exception for ORM failures, with or without an underlying cause.
 */
package ru.cyneza.geo.orm;

public class OrmException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OrmException(String message, Throwable exception) {
        super(message, exception);
    }

    public OrmException(String message) {
        super(message);
    }

}
