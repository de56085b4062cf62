package ru.cyneza.geo.models.layers.context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of layers under its local id and name.
 */
public class LayerGroupContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long localId;

    private String name;

    private List<LayerContext> layersContext = new ArrayList<LayerContext>();

    public LayerGroupContext(Long localId, String name) {
        this.localId = localId;
        this.name = name;
    }

    public Long getLocalId() {
        return localId;
    }

    public String getName() {
        return name;
    }

    public List<LayerContext> getLayersContext() {
        return layersContext;
    }
}
