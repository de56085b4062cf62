/*
 * Contract for a store of geometry container descriptors keyed by name. It can convert one
 * descriptor to XML and back, and has a saveAll call for the whole store.
 */
package ru.cyneza.geo.models.layers.container;

import java.util.Collection;

import ru.cyneza.geo.models.layers.GeometryContainerDescriptor;

/**
 * A store of geometry container descriptors by name.
 */
public interface GDContainer {

    void addDescriptor(GeometryContainerDescriptor descriptor);

    GeometryContainerDescriptor getDescriptor(String geometryContainer);

    void removeDescriptor(String name);

    void saveAll();

    String getDescriptorXML(GeometryContainerDescriptor descriptor);

    GeometryContainerDescriptor getDescriptorFromXml(String xml);

    Collection<GeometryContainerDescriptor> getDescriptors();
}
