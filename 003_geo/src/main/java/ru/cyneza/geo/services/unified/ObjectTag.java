package ru.cyneza.geo.services.unified;

/**
 * A named value of a unified XML message.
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
