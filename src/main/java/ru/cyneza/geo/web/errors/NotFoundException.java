/*
 * A checked IOException carrying only a message, so callers must catch or declare it.
 */
package ru.cyneza.geo.web.errors;

import java.io.IOException;

/**
 * A file or object asked for is not there, or its store answered with an error.
 */
public class NotFoundException extends IOException {

    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }
}
