package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.infrastructure.primitive.PrimitiveType;

/**
 * Дао для жеоГеоОбжекта.
 *
 */
public interface GeoObjectDAO extends com.googlecode.daosupport.dao.Dao<Long, GeoObject> {

    /**
     * Находит все геоОбжекты в круге с центром в точке x,y и радиусом radius и соответствующие уровню объектов zoom
     */
    List<Long> geoobjectsInCircle(double x, double y, int radius, int zoom, int limit, int offset);

    /**
     * Число жеообжектов в круге с центром в точке x,y и радиусом radius и соответствующие уровню объектов zoom
     */
    int geoobjectCounInCircle(double x, double y, int radius, int zoom);

    /**
     * Находит все геоОбжекты в квадрате, (x1,y1), (x1,y2), (x2,y1), (x2,y2) и соответствующие уровню объектов zoom
     */
    List<Long> geoobjectsInRectangle(float x1, float y1, float x2, float y2, int zoom, int limit, int offset);

    /**
     * Число жеообжектов в квадрате, (x1,y1), (x1,y2), (x2,y1), (x2,y2) и соответствующие уровню объектов zoom
     */
    int geoobjectCountInRectangle(float x1, float y1, float x2, float y2, int zoom);

    /**
     * Returns type of geoobject by its geometry id.
     */
    PrimitiveType getTypeByGeometryId(Long id);

    /**
     * Returns every geo object of the infrastructure in one list, with no limit or offset.
     */
    List<GeoObject> findByInfrastructureId(Long inrastructureId);

    /**
     * Takes one long that may be either an id or a geometry id; when the value is known to be a
     * geometry id, use findByGeometryId.
     */
    @Deprecated
    GeoObject findByIdOrGeometryId(long idOrGeometryId);

    /**
     * The geometry id is a primitive long, so null cannot be passed.
     */
    GeoObject findByGeometryId(long geometryId);
}
