/*
 * Mutable dirty flag for one proxy; false at first, so a new proxy starts clean.
 */
package ru.cyneza.geo.orm;

/**
 * State of one proxy: dirty once a setter ran, cleared by save.
 */
public class EntityState {
    private boolean dirty;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
