/*
 * Project Dao of GCDescriptorXMLBean entries, with a lookup by name.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.layers.GCDescriptorXMLBean;

public interface GCDescriptorXMLBeanDao extends Dao<GCDescriptorXMLBean> {

    GCDescriptorXMLBean findByName(String name);
}
