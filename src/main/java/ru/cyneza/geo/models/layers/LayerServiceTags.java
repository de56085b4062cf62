/*
 * Each tag name is paired with the Java class its value has, for code that reads typed values by
 * tag.
 */
package ru.cyneza.geo.models.layers;

/**
 * The tags of the LayerService documents, and the classes of the values some of them carry.
 */
public class LayerServiceTags {
    public static final String SUCCESSFUL_TAG = "successful";
    public static final Class<Boolean> SUCCESSFUL_TAG_CLASS = Boolean.class;
    public static final String INFORMATION_TAG = "information";
    public static final Class<String> INFORMATION_TAG_CLASS = String.class;
}
