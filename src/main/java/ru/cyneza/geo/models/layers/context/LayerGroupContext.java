/*
 * Holder for one group of layers. The constructor sets id, remoteId, name and the layer list, and
 * no setter changes them afterwards.
 */
package ru.cyneza.geo.models.layers.context;

import java.io.Serializable;
import java.util.List;

/**
 * A group of layers as the desktop client sends it: its id on the client, its id on the server if
 * it has one already, its name and its layers. Each LayerContext carries its own ids in the
 * attributes "localId" and "remoteId". A group with a negative id, like the client's "no group"
 * group -1, stands for no group: the server keeps its layers without one.
 */
public class LayerGroupContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long remoteId;
    private String name;
    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show up
     * here.
     */
    private List<LayerContext> layersContext;

    public LayerGroupContext(Long id, Long remoteId, String name, List<LayerContext> layersContext) {
        this.id = id;
        this.remoteId = remoteId;
        this.name = name;
        this.layersContext = layersContext;
    }

    public Long getId() {
        return id;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns that same list, so callers can change the group's layers through it.
     */
    public List<LayerContext> getLayersContext() {
        return layersContext;
    }
}
