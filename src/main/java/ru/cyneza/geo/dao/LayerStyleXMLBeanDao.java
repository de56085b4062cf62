/*
 * Project Dao of layer style XML beans, found by style name.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.layers.LayerStyleXMLBean;

public interface LayerStyleXMLBeanDao extends Dao<LayerStyleXMLBean> {

    LayerStyleXMLBean findByName(String styleName);
}
