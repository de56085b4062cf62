package ru.cyneza.geo.dao;

import java.util.List;
import java.util.Map;

import ru.cyneza.geo.playbill.models.OtherEventType;

/**
 * Интерфейс для интеракции с хранилищем других спектклей.
 * 
 *
 */
@Deprecated
public interface OtherEventTypeDAO extends com.googlecode.daosupport.dao.Dao<Long, OtherEventType> {


	/**
	 * Возвращают типы прочин мероприятий, действительный для переданного филиала.
	 * 
	 * @param branchId филиал
	 * @return список типов прочих меропрятий.
	 */
	public List<OtherEventType> findAllInBranch(Long branchId);

	/**
	 * Возвращает карту соответствий идешников типов мероприятий к идешникам рейтингов для переданного филиала.
	 * 
	 * @param branchId филиал
	 * @return карта соответствий
	 */
	public Map<Long, Long> findOrderRateEventsInBranch(Long branchId);


	/**
	 * Возвращает идешник рейтинга для типа мероприятия в переданном филиале.
	 * 
	 * @param branchId идешник филиала
	 * @param eventTypeId идешник типа мероприятия
	 * @return идешник рейтинга
	 */
	public Long findOrderRateEventInBranch(Long branchId, Long eventTypeId);
}
