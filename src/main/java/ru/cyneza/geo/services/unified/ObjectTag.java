/*
 * An immutable pair of tag name and value, as read from and written to unified XML messages.
 */
package ru.cyneza.geo.services.unified;

/**
 * One tag of a unified XML message: its name and its value, which may be null.
 */
public class ObjectTag {
    private final String tag;
    private final Object object;

    public ObjectTag(String tag, Object object) {
        this.tag = tag;
        this.object = object;
    }

    public String getTag() {
        return tag;
    }

    public Object getObject() {
        return object;
    }
}
