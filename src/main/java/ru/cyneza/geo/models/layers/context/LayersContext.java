/*
 * Serializable holder of the group list for one commit. The constructor stores the list as passed
 * and the getter returns it uncopied, so it may be null.
 */
package ru.cyneza.geo.models.layers.context;

import java.io.Serializable;
import java.util.List;

/**
 * The groups of layers a desktop client sends to the LayerService in one commit.
 */
public class LayersContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<LayerGroupContext> listGroupContext;

    public LayersContext(List<LayerGroupContext> listGroupContext) {
        this.listGroupContext = listGroupContext;
    }

    public List<LayerGroupContext> getListGroupContext() {
        return listGroupContext;
    }
}
