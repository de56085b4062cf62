package ru.cyneza.geo.services.unified;

import java.util.Collection;

public class ObjectTagUtils {

    private ObjectTagUtils() {
    }

    /**
     * The value of the first tag of that name holding an object of the class, or null.
     */
    public static <T> T findFirstObject(String tag, Class<T> clazz, Collection<ObjectTag> tags) {
        for (ObjectTag objectTag : tags) {
            if (tag.equals(objectTag.getTag()) && clazz.isInstance(objectTag.getObject())) {
                return clazz.cast(objectTag.getObject());
            }
        }
        return null;
    }
}
