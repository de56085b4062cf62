package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.GeometryLocationV1;
import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * Дао для жеоГеоОбжекта.
 *
 */
public interface GeometryLocationDAO extends com.googlecode.daosupport.dao.Dao<Long, GeometryLocationV1> {

    /**
     * Находит все геолокацию геоОбжекта в промежутке zoom и круге radius с центром в точке x,y
     */
    List<GeometryLocationV1> findInCircle(float x, float y, int radius, int zoom, int limit, int offset);

    /**
     * Число геоЛокаций объектов расположенных в круге с центром в точке (x,y) и радиусом radius на уровне объектов zoom
     */
    int countInCirlcle(float x, float y, int radius, int zoom);

    /**
     * Находит все геЛокаций геоОбжекта по коллекции из ид-в геометрий
     */
    List<GeometryLocationV1> findByIdGeometries(List<Long> idGeometries, int limit, int offset);

    /**
     * Total for findByIdGeometries with the same id list; pair it with that method's limit and
     * offset when paging.
     */
    int countByIdGeometries(List<Long> idGeometries);

    /**
     * Находит все геолокацию геоОбжекта в промежутке zoom и квадрате (x1,y1), (x1,y2), (x2,y1), (x2,y2)
     */
    List<GeometryLocationV1> findByRectangle(float x1, float y1, float x2, float y2, int zoom, int limit, int offset);

    /**
     * Total for findByRectangle with the same corners and zoom, without limit and offset, so pages
     * can be counted.
     */
    int countInRectangle(float x1, float y1, float x2, float y2, int zoom);

    /**
     * Находит все геолокацию геоОбжекта
     */
    GeometryLocationV1 findByGeoobject(GeoObject geoobject);

    /**
     * Находит все геолокации геоОбжекта по идентификаторам
     */
    List<GeometryLocationV1> findByGeoobjectIds(List<Long> geoobjectIds);

    /**
     * Возвращает геолокацию ближайшего геообзекта.
     *
     * @return объект локации.
     */
    GeometryLocationV1 findClosestLocation(float x, float y, int radius, int zoom);
}
