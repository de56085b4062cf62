package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.playbill.models.Event;

/**
 * Интерфейс для интеракции с хранилищем спекталков.
 * 
 *
 */
public interface EventDAO extends com.googlecode.daosupport.dao.Dao<Long, Event> {

	/**
	 * Находит все постеры для спекталя.
	 */
	public List<Long> findAllEventPhotosId(long eventId);
}
