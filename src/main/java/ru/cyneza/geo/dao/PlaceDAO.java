package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.playbill.models.Place;

/**
 * Интерейс для работы с Places.
 * 
 *
 */
public interface PlaceDAO extends com.googlecode.daosupport.dao.Dao<Long, Place> {

	/**
	 * Получает идентификаторы все Places в городах.
	 * 
	 * @param townIds идентификаторы городов
	 * @return идентификаторы всех Places в городах.
	 */
	public List<Long> findAllPlaceIdsInTown(List<Long> townIds);

	/**
	 * Возвращет идентификатор организации для идентификатора Place. 
	 * 
	 * @param placeId индентификатор Place.
	 * @return идентификатор организации.
	 */
	public Long getOrganizationIdByPlaceId(Long placeId);
}
