/*
 * A mutable wrapper around one LayerContext. The context can be swapped while the Layer object
 * stays where it is in lists.
 */
package ru.cyneza.geo.layers;

import ru.cyneza.geo.models.layers.context.LayerContext;

/**
 * A user layer of the client as it is kept and exchanged with the update server: its
 * LayerContext (name, style and descriptor XML, features, and the attributes "localId" and
 * "remoteId").
 */
public class Layer {
    private LayerContext layerContext;

    public Layer(LayerContext layerContext) {
        this.layerContext = layerContext;
    }

    public LayerContext getLayerContext() {
        return layerContext;
    }

    public void setLayerContext(LayerContext layerContext) {
        this.layerContext = layerContext;
    }

    @Override
    public String toString() {
        // The shown name comes from the current context, so it changes when setLayerContext
        // replaces it; a null context throws here.
        return layerContext.getName();
    }
}
