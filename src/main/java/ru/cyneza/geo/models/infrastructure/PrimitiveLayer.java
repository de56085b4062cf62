/*
 * Pairs a layer name with the primitives found in that layer. Both are set once in the constructor
 * and never reassigned.
 */
package ru.cyneza.geo.models.infrastructure;

import java.io.Serializable;
import java.util.List;

import ru.cyneza.geo.models.infrastructure.primitive.Primitive;

/**
 * The primitives found in one map layer, with the layer's name.
 */
public class PrimitiveLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String layerName;

    private final List<Primitive> primitives;

    public PrimitiveLayer(String layerName, List<Primitive> primitives) {
        this.layerName = layerName;
        // The list is stored as passed, not copied, so later changes to it by the caller show
        // through getPrimitives.
        this.primitives = primitives;
    }

    public String getLayerName() {
        return layerName;
    }

    public List<Primitive> getPrimitives() {
        return primitives;
    }
}
