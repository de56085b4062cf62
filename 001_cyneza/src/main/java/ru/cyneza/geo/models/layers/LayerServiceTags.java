package ru.cyneza.geo.models.layers;

/**
 * The types of the reply tags every layer service call carries.
 */
public class LayerServiceTags {

    /** "information": the server's text about a failure. */
    public static final Class<String> INFORMATION_TAG_CLASS = String.class;

    /** "successful": whether the call succeeded. */
    public static final Class<Boolean> SUCCESSFUL_TAG_CLASS = Boolean.class;

    private LayerServiceTags() {
    }
}
