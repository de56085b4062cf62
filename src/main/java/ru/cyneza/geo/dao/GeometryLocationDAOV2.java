package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.GeometryLocationV2;

/**
 * ДАО для обработки геоинофрмации(координат абстрактных локаций(пока геоБжиективтов).
 */
public interface GeometryLocationDAOV2  extends com.googlecode.daosupport.dao.Dao<Long, GeometryLocationV2> {

	/**
	 * Находит геометрию геоБЖекта по идентификатору.
	 * @param geoobjectId - ид-р геобжекта
	 * @return геообжект с геомтерией.
	 */
	GeometryLocationV2 findByGeoobjectId(long geoobjectId);

	/**
	 * Находит все геолокации геоОбжекта по идентификаторам
	 */
	List<GeometryLocationV2> findByGeoobjectIds(List<Long> geoobjectIds);

}
