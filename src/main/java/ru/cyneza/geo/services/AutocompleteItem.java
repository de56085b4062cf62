/*
 * Immutable value for one suggestion. Both fields are final and set only by the constructor.
 */
package ru.cyneza.geo.services;

/**
 * One suggestion: the entity's id and the text shown for it.
 */
public class AutocompleteItem {

    /**
     * A boxed Long, so the id may be null.
     */
    private final Long id;
    private final String label;

    public AutocompleteItem(Long id, String label) {
        this.id = id;
        this.label = label;
    }

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
