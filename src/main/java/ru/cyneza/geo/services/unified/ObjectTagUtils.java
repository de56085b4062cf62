/*
 * Static lookup over ObjectTag collections, such as the list DefaultXMLParser.read returns.
 */
package ru.cyneza.geo.services.unified;

import java.util.Collection;

public class ObjectTagUtils {

    private ObjectTagUtils() {
    }

    /**
     * The value of the first tag of that name, null if there is none. A value of another class
     * throws ClassCastException.
     */
    public static <T> T findFirstObject(String tag, Class<T> clazz, Collection<ObjectTag> objectTags) {
        for (ObjectTag objectTag : objectTags) {
            if (objectTag.getTag().equals(tag)) {
                // A tag that is present with a null value also returns null, just like an absent
                // tag.
                return clazz.cast(objectTag.getObject());
            }
        }
        return null;
    }
}
