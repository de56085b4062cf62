/*
 * Daosupport DAO of additional map layers, found by a property key within one WebTown.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.layers.AdditionalLayer;
import ru.cyneza.geo.models.playbill.WebTown;

public interface AdditionalLayersDao extends Dao<Long, AdditionalLayer> {

    List<AdditionalLayer> findAdditionalLayersByProp(String key, WebTown webTown);
}
