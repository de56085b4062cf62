/*
 * Declares Geometry storage on the Long-keyed generic Dao. It adds one boolean query that takes a
 * longitude, a latitude and a geometry id.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.Geometry;

/**
 * Дао для жеоГеоОбжекта.
 *
 */
public interface GeometryDAO extends com.googlecode.daosupport.dao.Dao<Long, Geometry> {

    boolean isHitInGeometryOfBuilding(Double lon, Double lat, Long geometryId);

}
