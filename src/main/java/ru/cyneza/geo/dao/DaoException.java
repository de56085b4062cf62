/*
 * Unchecked, so DAO methods throw it without declaring it. It carries only a message and no cause.
 */
package ru.cyneza.geo.dao;

/**
 * Unchecked error of a DAO operation, e.g. an object that is not found by its id.
 */
public class DaoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DaoException(String message) {
        super(message);
    }
}
