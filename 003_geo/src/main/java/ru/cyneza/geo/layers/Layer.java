package ru.cyneza.geo.layers;

import ru.cyneza.geo.models.layers.context.LayerContext;

/**
 * A map layer of the client, made from the context it is stored and sent in.
 */
public class Layer {

    private final LayerContext layerContext;

    public Layer(LayerContext layerContext) {
        this.layerContext = layerContext;
    }

    public String getName() {
        return layerContext.getName();
    }

    public LayerContext getLayerContext() {
        return layerContext;
    }
}
