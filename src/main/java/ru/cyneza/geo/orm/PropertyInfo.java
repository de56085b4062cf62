/*
 * Per-property state a proxy keeps: whether the value is loaded and, for a belongs-to association,
 * the foreign key read from the row.
 */
package ru.cyneza.geo.orm;

public class PropertyInfo {
    private boolean loaded = false;
    private Long belongsToKey;

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setBelongsToKey(Long belongsToKey) {
        this.belongsToKey = belongsToKey;
    }

    public Long getBelongsToKey() {
        return belongsToKey;
    }
}
