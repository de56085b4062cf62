package ru.cyneza.geo.models.layers.context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The layers sent to the layer server, in their groups.
 */
public class LayersContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LayerGroupContext> listGroupContext = new ArrayList<LayerGroupContext>();

    public List<LayerGroupContext> getListGroupContext() {
        return listGroupContext;
    }
}
