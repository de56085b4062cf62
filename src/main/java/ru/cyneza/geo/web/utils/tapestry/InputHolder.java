/*
 * Holds one AjaxListHolder row: a fixed key that identifies it to the client, and a value that the
 * row's field writes back on submit.
 */
package ru.cyneza.geo.web.utils.tapestry;

import java.io.Serializable;

/**
 * One row of an {@link AjaxListHolder}: its key and the value its field submitted.
 */
public class InputHolder<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int key;

    /**
     * Null until the field sets it. Rows with a null value are left out of
     * AjaxListHolder.getResultList().
     */
    private T value;

    public InputHolder(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
