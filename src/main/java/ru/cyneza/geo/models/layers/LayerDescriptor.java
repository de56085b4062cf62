/*
 * Plain mutable bean, not an entity, describing one map layer for display. It holds the layer
 * name, the style object with the container it came from, the geometry container descriptor with
 * its container, and three flags. Nothing ties styleObject to styleContainer or the descriptor to
 * gdContainer, so callers set each pair and must keep them matching. A direction layer is linked
 * by id rather than by reference.
 */
package ru.cyneza.geo.models.layers;

import ru.cyneza.geo.models.layers.container.GDContainer;
import ru.cyneza.geo.models.layers.container.StyleContainer;

/**
 * A map layer: its name, its style and geometry container descriptor with the containers holding
 * them, and its display flags.
 */
public class LayerDescriptor {

    private String name;
    private StyleContainer styleContainer;
    private Style styleObject;
    private GDContainer gdContainer;
    private GeometryContainerDescriptor geometryContainerDesciptor;
    /**
     * All three flags default to false until set.
     */
    private boolean selectable;
    private boolean active;
    private boolean direction;
    /**
     * Boxed, so null means no linked layer. It is set separately from the direction flag, so the
     * two can disagree.
     */
    private Long directionLayerId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StyleContainer getStyleContainer() {
        return styleContainer;
    }

    public void setStyleContainer(StyleContainer styleContainer) {
        this.styleContainer = styleContainer;
    }

    public Style getStyleObject() {
        return styleObject;
    }

    public void setStyleObject(Style styleObject) {
        this.styleObject = styleObject;
    }

    public GDContainer getGdContainer() {
        return gdContainer;
    }

    public void setGdContainer(GDContainer gdContainer) {
        this.gdContainer = gdContainer;
    }

    public GeometryContainerDescriptor getGeometryContainerDesciptor() {
        return geometryContainerDesciptor;
    }

    public void setGeometryContainerDesciptor(GeometryContainerDescriptor geometryContainerDesciptor) {
        this.geometryContainerDesciptor = geometryContainerDesciptor;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    /**
     * The id of the layer holding this layer's directions, or null.
     */
    public Long getDirectionLayerId() {
        return directionLayerId;
    }

    public void setDirectionLayerId(Long directionLayerId) {
        this.directionLayerId = directionLayerId;
    }
}
