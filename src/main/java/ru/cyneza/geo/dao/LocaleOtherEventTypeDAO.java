package ru.cyneza.geo.dao;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.cyneza.geo.playbill.models.LocaleOtherEventType;

/**
 * Интерфейс для интеракции с хранилищем других спектклей.
 * 
 *
 */
public interface LocaleOtherEventTypeDAO extends com.googlecode.daosupport.dao.Dao<Long, LocaleOtherEventType> {


	/**
	 * Возвращет тип категории по Идентификатору.
	 * 
	 * @param id идентификатор категории.
	 * @return категию локализации. 
	 */
	public LocaleOtherEventType findById(Long id, Locale locale);

	/**
	 * Возвращет типы категорий для локализации. 
	 * 
	 * @param locale локаль
	 * @return список типов категорий локализации.
	 */
	public List<LocaleOtherEventType> findAllByLocale(Locale locale);

	/**
	 * Возвращает типы прочин мероприятий, действительный для переданного филиала на заданном языке.
	 * 
	 * @param branchId филиал
	 * @param locale язык
	 * @return список типов прочих меропрятий.
	 */
	public List<LocaleOtherEventType> findAllInBranch(Long branchId, Locale locale);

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
