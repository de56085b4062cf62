/*
 * A serializable map of a map object's attributes, keyed by name.
 */
package ru.cyneza.geo.geom.feature;

import java.io.Serializable;
import java.util.Map;

/**
 * The attributes of a map object by name; "id" holds its Long id.
 */
public interface Feature extends Serializable {

    Map<String, Object> getAttributes();
}
